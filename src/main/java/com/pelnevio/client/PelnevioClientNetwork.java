/*
 * Registers the client handler for the dust storm fog payload; the handler uses enqueueWork to
 * copy the payload's active flag into MarsDimensionEffects on the main client thread.
 */
package com.pelnevio.client;

import com.pelnevio.network.DustStormFogPayload;

import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

public final class PelnevioClientNetwork {
	private PelnevioClientNetwork() {
	}

	public static void registerClientPayloadHandlers(RegisterClientPayloadHandlersEvent event) {
		event.register(DustStormFogPayload.TYPE, (payload, context) -> context.enqueueWork(
				() -> MarsDimensionEffects.setDustStormFogActive(payload.active())));
	}
}
