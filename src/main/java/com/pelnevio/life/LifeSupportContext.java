/*
 * Gathers the per-player inputs for one EVA evaluation: whether the player counts as on Mars,
 * whether a life-support source covers their position, and how fast oxygen drains. forPlayer
 * consumes oxygen generator water, while inspectPlayer only reads it. Both go through the
 * three-argument builder, which evaluates coverage, then the point-of-interest hazard multiplier,
 * then the dust storm multiplier. The record's invariants are enforced in the compact constructor.
 */
package com.pelnevio.life;

import com.pelnevio.machine.OxygenGeneratorWaterSupply;
import com.pelnevio.poi.MarsPoiHazards;
import com.pelnevio.storm.DustStormController;
import com.pelnevio.storm.DustStormEffectsController;
import com.pelnevio.world.MarsDimensions;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** 单次 EVA 求值所需的每玩家判定。 */
public record LifeSupportContext(
	boolean onMars,
	boolean covered,
	double evaDrainMultiplier,
	Optional<LifeSupportContext.CoverageDetail> coverageDetail
) {
	/**
	 * Defaults to a drain multiplier of 1.0 and no coverage detail.
	 */
	public LifeSupportContext(boolean onMars, boolean covered) {
		this(onMars, covered, 1.0);
	}

	public LifeSupportContext(boolean onMars, boolean covered, double evaDrainMultiplier) {
		this(onMars, covered, evaDrainMultiplier, Optional.empty());
	}

	/**
	 * A multiplier below 1.0 throws, and the detail is dropped whenever covered is false, so an
	 * uncovered context never carries a coverage hit.
	 */
	public LifeSupportContext {
		coverageDetail = Objects.requireNonNull(coverageDetail, "coverageDetail");
		if (evaDrainMultiplier < 1.0) {
			throw new IllegalArgumentException("EVA drain multiplier must not reduce drain: " + evaDrainMultiplier);
		}
		if (!covered) {
			coverageDetail = Optional.empty();
		}
	}

	public static LifeSupportContext forPlayer(ServerPlayer player) {
		return forPlayer(player, true);
	}

	public static LifeSupportContext inspectPlayer(ServerPlayer player) {
		return forPlayer(player, false);
	}

	/**
	 * Public entry points always require the real Mars dimension.
	 */
	private static LifeSupportContext forPlayer(ServerPlayer player, boolean consumeOxygenGeneratorWater) {
		return forPlayer(player, consumeOxygenGeneratorWater, true);
	}

	/**
	 * Passing false for requireMarsDimension treats any level as Mars and switches coverage and
	 * storm checks to their non-dimension-checked forms.
	 */
	static LifeSupportContext forPlayerForTest(
		ServerPlayer player,
		boolean consumeOxygenGeneratorWater,
		boolean requireMarsDimension
	) {
		return forPlayer(player, consumeOxygenGeneratorWater, requireMarsDimension);
	}

	private static LifeSupportContext forPlayer(
		ServerPlayer player,
		boolean consumeOxygenGeneratorWater,
		boolean requireMarsDimension
	) {
		ServerLevel level = player.level();
		// When the dimension is not required, onMars is always true.
		boolean onMars = !requireMarsDimension || level.dimension().equals(MarsDimensions.SURFACE);
		boolean covered = false;
		double evaDrainMultiplier = 1.0;
		Optional<CoverageDetail> coverageDetail = Optional.empty();

		if (onMars) {
			// The water access is tied to the current server tick and to whether this evaluation
			// may consume water.
			LifeSupportCoverage.OxygenGeneratorWaterAccess waterAccess =
				new OxygenGeneratorWaterSupply(
					level.getServer().getTickCount(),
					consumeOxygenGeneratorWater
				);
			LifeSupportCoverage.CoverageResult coverage = requireMarsDimension
				? LifeSupportCoverage.evaluate(level, player.blockPosition(), waterAccess)
				: LifeSupportCoverage.evaluateForTest(level, player.blockPosition(), waterAccess);
			covered = coverage.covered();
			coverageDetail = CoverageDetail.from(coverage);
			// The hazard multiplier becomes the base; if it were below 1.0, the record constructor
			// below would throw.
			evaDrainMultiplier = MarsPoiHazards.evaDrainMultiplier(level, player.blockPosition());
			// The storm multiplier applies only to exposed players; covered players are refilled
			// by EvaOxygenRules regardless of drain.
			if (!covered && DustStormController.isActive(level, requireMarsDimension)) {
				evaDrainMultiplier *= DustStormEffectsController.EVA_DRAIN_MULTIPLIER;
			}
		}

		return new LifeSupportContext(onMars, covered, evaDrainMultiplier, coverageDetail);
	}

	/** 显示覆盖命中所需的服务器解析摘要。 */
	public record CoverageDetail(
		LifeSupportCoverage.CoverageSource source,
		int radius,
		int distanceBlocks,
		boolean poweredBySolar,
		boolean poweredByBattery,
		boolean oxygenExtended
	) {
		public CoverageDetail {
			Objects.requireNonNull(source, "source");
			// Negative radius or distance values are clamped to 0.
			radius = Math.max(0, radius);
			distanceBlocks = Math.max(0, distanceBlocks);
		}

		static Optional<CoverageDetail> from(LifeSupportCoverage.CoverageResult coverage) {
			if (!coverage.covered()) {
				return Optional.empty();
			}
			return Optional.of(new CoverageDetail(
				coverage.source(),
				coverage.radius(),
				(int) Math.ceil(Math.sqrt(coverage.distanceSquared())),
				coverage.poweredBySolar(),
				coverage.poweredByBattery(),
				coverage.oxygenExtended()
			));
		}
	}
}
