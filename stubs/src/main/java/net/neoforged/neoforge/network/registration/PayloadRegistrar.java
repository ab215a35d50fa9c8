// Stand-in for NeoForge's PayloadRegistrar, not the real one: records the mod's payload types in NetworkRegistry.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        // The version is only stored; NeoForge checks it against the other side's during
        // connection negotiation.
        this.version = version;
    }

    public String version() {
        return version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        NetworkRegistry.registerPlayToClient(type, codec);
        return this;
    }
}
