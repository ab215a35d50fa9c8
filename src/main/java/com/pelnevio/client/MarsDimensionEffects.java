/*
 * Shortens and tints the fog on the Mars surface dimension, switching between a normal dust haze
 * and a thicker storm fog. A shared flag selects the mode. The payload handler sets it, and the
 * client tick clears it whenever the player is not on the surface. The distance handler and the
 * color handler both read it, and in any other dimension both leave the event unchanged.
 */
package com.pelnevio.client;

import com.pelnevio.world.MarsBiomeVisuals;
import com.pelnevio.world.MarsDimensions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;

final class MarsDimensionEffects {
	private static final float DAYLIGHT_FALLBACK = 1.0F;
	static final int STORM_FOG_COLOR = 0x00B86943;
	static final float BEDROCK_STORM_FOG_START = 4.0F;
	static final float BEDROCK_STORM_FOG_END = 20.0F;
	static final float STORM_FOG_START = 1.0F;
	static final float STORM_FOG_END = 12.0F;
	/**
	 * Volatile, so that a write is seen by the next read on any thread.
	 */
	private static volatile boolean dustStormFogActive;

	private MarsDimensionEffects() {
	}

	static void applyDustFog(ViewportEvent.RenderFog event, ResourceKey<Level> dimension) {
		if (!shouldApplyDustFog(dimension, event.getType())) {
			return;
		}

		// Storm fog runs from 1 to 12 blocks. Otherwise the near plane is at 4 blocks and the far
		// plane at MarsBiomeVisuals.DUST_FOG_END.
		event.setNearPlaneDistance(dustStormFogActive ? STORM_FOG_START : BEDROCK_STORM_FOG_START);
		event.setFarPlaneDistance(dustStormFogActive ? STORM_FOG_END : MarsBiomeVisuals.DUST_FOG_END);
	}

	static void applyDustFogColor(ViewportEvent.ComputeFogColor event, ResourceKey<Level> dimension) {
		if (!MarsDimensions.SURFACE.equals(dimension)) {
			return;
		}

		// The storm color is fixed; only the normal dust color is dimmed by sky brightness.
		Vec3 color = dustStormFogActive
				? stormFogColor()
				: dustFogColor(clientSkyBrightness(event));
		event.setRed((float) color.x);
		event.setGreen((float) color.y);
		event.setBlue((float) color.z);
	}

	/**
	 * Only the NONE and ATMOSPHERIC fog types are changed, so other fog types, such as water or
	 * lava, keep their own settings.
	 */
	static boolean shouldApplyDustFog(ResourceKey<Level> dimension, FogType fogType) {
		return MarsDimensions.SURFACE.equals(dimension)
				&& (fogType == FogType.NONE || fogType == FogType.ATMOSPHERIC);
	}

	/**
	 * Each channel is 8 bits taken at the given shift and scaled to the range 0 to 1.
	 */
	static float dustFogRed() {
		return colorChannel(MarsBiomeVisuals.FOG_COLOR, 16);
	}

	static float dustFogGreen() {
		return colorChannel(MarsBiomeVisuals.FOG_COLOR, 8);
	}

	static float dustFogBlue() {
		return colorChannel(MarsBiomeVisuals.FOG_COLOR, 0);
	}

	static Vec3 dustFogColor(float brightness) {
		return dustTintedFogColor(new Vec3(dustFogRed(), dustFogGreen(), dustFogBlue()), brightness);
	}

	static Vec3 stormFogColor() {
		return new Vec3(colorChannel(STORM_FOG_COLOR, 16), colorChannel(STORM_FOG_COLOR, 8), colorChannel(
				STORM_FOG_COLOR, 0));
	}

	static boolean isDustStormFogActive() {
		return dustStormFogActive;
	}

	static void setDustStormFogActive(boolean active) {
		dustStormFogActive = active;
	}

	static Vec3 brightnessDependentFogColor(Vec3 fogColor, float brightness) {
		return dustTintedFogColor(
				fogColor,
				brightness
		);
	}

	/**
	 * Scales every channel by the same visibility factor and then by that channel's biome
	 * multiplier.
	 */
	private static Vec3 dustTintedFogColor(Vec3 fogColor, float brightness) {
		double visibility = fogVisibility(brightness);

		return new Vec3(
				fogColor.x * visibility * MarsBiomeVisuals.FOG_RED_MULTIPLIER,
				fogColor.y * visibility * MarsBiomeVisuals.FOG_GREEN_MULTIPLIER,
				fogColor.z * visibility * MarsBiomeVisuals.FOG_BLUE_MULTIPLIER
		);
	}

	static double fogVisibility(float brightness) {
		// Brightness is clamped to 0..1 and mapped to 0.15..1.0, so the fog never turns fully
		// black: 0 gives 0.15 and 0.5 gives 0.575.
		double daylight = Math.max(0.0, Math.min(1.0, brightness));
		return 0.15 + 0.85 * daylight;
	}

	private static float clientSkyBrightness(ViewportEvent.ComputeFogColor event) {
		// Before the camera is set up, full brightness is used.
		if (!event.getCamera().isInitialized()) {
			return 1.0F;
		}

		Entity entity = event.getCamera().entity();
		if (entity != null && entity.level() instanceof ClientLevel clientLevel) {
			// With a sky darken value of 11 the result is 0, and fogVisibility still keeps a floor
			// of 0.15.
			return 1.0F - clientLevel.getSkyDarken() / 11.0F;
		}
		return DAYLIGHT_FALLBACK;
	}

	private static float colorChannel(int color, int shift) {
		return ((color >> shift) & 0xFF) / 255.0F;
	}
}
