// Stand-in for NeoForge's NetworkRegistry, not the real one: the payload types a mod registered and the client handlers for them.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    // Payload type -> its codec, for payloads registered to go from the server to the client.
    private static final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> PLAY_TO_CLIENT =
            new ConcurrentHashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> CLIENT_HANDLERS = new ConcurrentHashMap<>();
    private static final IPayloadContext CLIENT_CONTEXT = work -> {
        work.run();
        return CompletableFuture.completedFuture(null);
    };

    private NetworkRegistry() {
    }

    static void registerPlayToClient(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec) {
        if (PLAY_TO_CLIENT.putIfAbsent(type, codec) != null) {
            throw new IllegalStateException("Payload type registered twice: " + type);
        }
    }

    public static boolean isPlayToClient(CustomPacketPayload.Type<?> type) {
        return PLAY_TO_CLIENT.containsKey(type);
    }

    /** Called by the client's payload-handler registration (only on the client). */
    public static <T extends CustomPacketPayload> void registerClientHandler(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        CLIENT_HANDLERS.put(type, handler);
    }

    /**
     * Encodes the payload with its registered codec into a buffer, as sending does; the client
     * handler registered for its type gets what decodes from that buffer. Returns false if there is none.
     */
    @SuppressWarnings("unchecked")
    public static boolean deliverToClient(CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PLAY_TO_CLIENT.get(payload.type());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, payload);
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) CLIENT_HANDLERS.get(payload.type());
        if (handler == null) {
            return false;
        }
        handler.handle(codec.decode(buffer), CLIENT_CONTEXT);
        return true;
    }
}
