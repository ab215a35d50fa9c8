// Stand-in for the game's StreamCodec, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}
