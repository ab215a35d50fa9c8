/*
 * Registers client rendering for three mod entities, the green alien, the alien laser and the Mars
 * rover, by attaching two listeners to the mod event bus.
 */
package com.pelnevio.client;

import com.pelnevio.client.entity.AlienLaserModel;
import com.pelnevio.client.entity.AlienLaserRenderer;
import com.pelnevio.client.entity.GreenAlienModel;
import com.pelnevio.client.entity.GreenAlienRenderer;
import com.pelnevio.client.entity.MarsRoverModel;
import com.pelnevio.client.entity.MarsRoverRenderer;
import com.pelnevio.registry.PelnevioRegistries;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class PelnevioClientRegistration {
	private PelnevioClientRegistration() {
	}

	/**
	 * One listener registers each model's layer definition from its createBodyLayer method, and
	 * the other registers each entity type's renderer constructor. An entity added here needs an
	 * entry in both listeners.
	 */
	public static void register(IEventBus modEventBus) {
		modEventBus.addListener(PelnevioClientRegistration::registerLayerDefinitions);
		modEventBus.addListener(PelnevioClientRegistration::registerRenderers);
	}

	private static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
		event.registerLayerDefinition(GreenAlienModel.LAYER_LOCATION, GreenAlienModel::createBodyLayer);
        event.registerLayerDefinition(AlienLaserModel.LAYER_LOCATION, AlienLaserModel::createBodyLayer);
		event.registerLayerDefinition(MarsRoverModel.LAYER_LOCATION, MarsRoverModel::createBodyLayer);
	}

	private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(PelnevioRegistries.GREEN_ALIEN.get(), GreenAlienRenderer::new);
        event.registerEntityRenderer(PelnevioRegistries.ALIEN_LASER.get(), AlienLaserRenderer::new);
		event.registerEntityRenderer(PelnevioRegistries.MARS_ROVER.get(), MarsRoverRenderer::new);
	}
}
