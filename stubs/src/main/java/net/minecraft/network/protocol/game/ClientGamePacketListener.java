// Stand-in for the game's ClientGamePacketListener, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
