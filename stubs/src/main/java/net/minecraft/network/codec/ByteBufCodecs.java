// Stand-in for the game's ByteBufCodecs, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
