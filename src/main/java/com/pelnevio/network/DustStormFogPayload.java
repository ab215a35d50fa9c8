/*
 * Network payload carrying one boolean that tells whether dust storm fog is active, identified by
 * the pelnevio:dust_storm_fog type.
 */
package com.pelnevio.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DustStormFogPayload(boolean active) implements CustomPacketPayload {
    public static final Type<DustStormFogPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("pelnevio", "dust_storm_fog"));
    /**
     * Writes the record as a single boolean taken from active() and reads it back through the
     * record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DustStormFogPayload> STREAM_CODEC = ByteBufCodecs.BOOL
            .map(DustStormFogPayload::new, DustStormFogPayload::active)
            .cast();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
