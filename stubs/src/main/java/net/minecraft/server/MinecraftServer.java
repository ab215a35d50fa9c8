// Stand-in for the game's MinecraftServer, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server;

public class MinecraftServer {
}
