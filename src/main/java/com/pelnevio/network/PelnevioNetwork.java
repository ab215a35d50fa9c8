/*
 * Registers the dust storm fog payload for server-to-client sending, under a registrar whose
 * version string is built from NETWORK_VERSION.
 */
package com.pelnevio.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class PelnevioNetwork {
    private static final String NETWORK_VERSION = "1";

    private PelnevioNetwork() {}

    public static void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        event.registrar("pelnevio:" + NETWORK_VERSION)
                .playToClient(DustStormFogPayload.TYPE, DustStormFogPayload.STREAM_CODEC);
    }
}
