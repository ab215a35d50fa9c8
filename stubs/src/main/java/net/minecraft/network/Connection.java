// Stand-in for the game's Connection, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network;

public class Connection {
}
