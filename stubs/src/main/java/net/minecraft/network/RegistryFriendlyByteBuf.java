// Stand-in for the game's RegistryFriendlyByteBuf, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

/** A byte buffer that payload codecs write to; it shares the bytes of the buffer it wraps. */
@SuppressWarnings("deprecation")
public class RegistryFriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * Unlike the game's, this holds no RegistryAccess.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
