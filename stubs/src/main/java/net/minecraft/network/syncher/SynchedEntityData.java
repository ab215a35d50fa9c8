// Stand-in for the game's SynchedEntityData, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
