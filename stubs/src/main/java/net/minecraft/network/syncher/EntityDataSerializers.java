// Stand-in for the game's EntityDataSerializers, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
