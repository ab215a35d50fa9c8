/*
 * Client game-bus hooks for the Mars presentation. Each tick clears the storm fog flag when the
 * player is off the surface, then runs the dust particle cues. Riding a rover fixes the
 * third-person camera distance, and the two fog events are passed to MarsDimensionEffects once a
 * level is loaded.
 */
package com.pelnevio.client;

import com.pelnevio.rover.MarsRover;
import com.pelnevio.rover.MarsRoverRules;
import com.pelnevio.world.MarsDimensions;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "pelnevio", value = Dist.CLIENT)
public final class PelnevioClient {
	private PelnevioClient() {
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();
		ResourceKey<Level> dimension = minecraft.level == null ? null : minecraft.level.dimension();
		// A null dimension, meaning no level is loaded, also counts as off the surface, so the
		// flag is cleared as well.
		if (shouldClearDustStormFog(dimension)) {
			MarsDimensionEffects.setDustStormFogActive(false);
		}
		MarsPresentationCues.clientTick(minecraft);
	}

	static boolean shouldClearDustStormFog(ResourceKey<Level> dimension) {
		return !MarsDimensions.SURFACE.equals(dimension);
	}

	@SubscribeEvent
	public static void onCalculateDetachedCameraDistance(CalculateDetachedCameraDistanceEvent event) {
		Entity cameraEntity = event.getCamera().entity();
		// Only a camera entity whose vehicle is a MarsRover has its distance replaced; all other
		// cases keep the distance the event already had.
		if (cameraEntity != null && cameraEntity.getVehicle() instanceof MarsRover) {
			event.setDistance(detachedCameraDistance(true, event.getDistance()));
		}
	}

	static float detachedCameraDistance(boolean ridingRover, float currentDistance) {
		return ridingRover ? MarsRoverRules.THIRD_PERSON_CAMERA_RADIUS : currentDistance;
	}

	@SubscribeEvent
	public static void onRenderFog(ViewportEvent.RenderFog event) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}

		MarsDimensionEffects.applyDustFog(event, minecraft.level.dimension());
	}

	@SubscribeEvent
	public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}

		MarsDimensionEffects.applyDustFogColor(event, minecraft.level.dimension());
	}
}
