/*
 * Spawns one falling red-sand dust particle near the player every 40 game ticks while the client
 * is on the Mars surface. The tick returns early when the game is paused or has no level or
 * player. It then checks the dimension and the tick count, takes a random position and velocity
 * from dustParticle, and adds the particle to the client level. dustParticle works on plain
 * coordinates and a random source and returns a record; it spawns nothing itself.
 */
package com.pelnevio.client;

import com.pelnevio.world.MarsDimensions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

final class MarsPresentationCues {
	static final String BEDROCK_DUST_PARTICLE_ID = "minecraft:falling_dust_red_sand_particle";
	static final int DUST_TICK_INTERVAL = 40;
	/**
	 * The particle is placed on a horizontal ring 0.35 to 1.25 blocks from the player, at 0.65 to
	 * 1.45 blocks above the player's Y.
	 */
	static final double MIN_DUST_RADIUS = 0.35;
	static final double MAX_DUST_RADIUS = 1.25;
	static final double MIN_DUST_HEIGHT = 0.65;
	static final double MAX_DUST_HEIGHT = 1.45;

	private MarsPresentationCues() {
	}

	static void clientTick(Minecraft minecraft) {
		if (minecraft.isPaused() || minecraft.level == null || minecraft.player == null) {
			return;
		}

		ClientLevel level = minecraft.level;
		if (!shouldSpawnDust(level.dimension(), level.getGameTime())) {
			return;
		}

		DustParticle particle = dustParticle(
				minecraft.player.getX(),
				minecraft.player.getY(),
				minecraft.player.getZ(),
				level.getRandom()
		);
        level.addParticle(
				dustParticleOptions(),
				particle.x(),
				particle.y(),
				particle.z(),
				particle.xSpeed(),
				particle.ySpeed(),
				particle.zSpeed()
		);
	}

	static boolean shouldSpawnDust(ResourceKey<Level> dimension, long gameTime) {
		// True on ticks 0, 40, 80 and so on; a skipped tick means that cycle has no particle.
		return MarsDimensions.SURFACE.equals(dimension) && gameTime % DUST_TICK_INTERVAL == 0L;
	}

	static ParticleOptions dustParticleOptions() {
		return new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.RED_SAND.defaultBlockState());
	}

	static DustParticle dustParticle(double playerX, double playerY, double playerZ, RandomSource random) {
		double angle = random.nextDouble() * Math.PI * 2.0;
		double radius = MIN_DUST_RADIUS + random.nextDouble() * (MAX_DUST_RADIUS - MIN_DUST_RADIUS);
		double offsetX = Math.cos(angle) * radius;
		double offsetZ = Math.sin(angle) * radius;
		double sideWind = (random.nextDouble() - 0.5) * 0.006;

		// Horizontal speed points slightly toward the player: an x offset of 1.0 gives an x speed
		// of -0.0015. A side drift of up to ±0.003 is added to x and subtracted from z. Vertical
		// speed is always downward, between -0.005 and -0.015.
		return new DustParticle(
				playerX + offsetX,
				playerY + MIN_DUST_HEIGHT + random.nextDouble() * (MAX_DUST_HEIGHT - MIN_DUST_HEIGHT),
				playerZ + offsetZ,
				-offsetX * 0.0015 + sideWind,
				-0.005 - random.nextDouble() * 0.01,
				-offsetZ * 0.0015 - sideWind
		);
	}

	record DustParticle(double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
	}
}
