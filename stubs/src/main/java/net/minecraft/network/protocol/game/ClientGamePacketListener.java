// Stand-in for the game's ClientGamePacketListener, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.protocol.game;

/** The client-side receiver of game packets; only used as the Packet type parameter here. */
public interface ClientGamePacketListener {
}
