/*
 * Answers life-support water requests for a generator and records the resulting status on its
 * block entity. Water is used only for extended-band requests, at most WATER_PER_INTERVAL per
 * interval, and only when consumeWater is true. With consumeWater false, no water is ever removed,
 * but a missing tank is still recorded as MISSING_WATER.
 */
package com.pelnevio.machine;

import com.pelnevio.life.LifeSupportCoverage;

import java.util.Optional;

public final class OxygenGeneratorWaterSupply
	implements LifeSupportCoverage.OxygenGeneratorWaterAccess {
	private final long gameTick;
	private final boolean consumeWater;

	public OxygenGeneratorWaterSupply(long gameTick) {
		this(gameTick, true);
	}

	public OxygenGeneratorWaterSupply(long gameTick, boolean consumeWater) {
		this.gameTick = gameTick;
		this.consumeWater = consumeWater;
	}

	@Override
	public LifeSupportCoverage.OxygenGeneratorWaterResult requestSupply(
		LifeSupportCoverage.OxygenGeneratorWaterRequest request
	) {
		// If no generator is at the position, the request is unavailable and nothing is recorded.
		if (!(request.level().getBlockEntity(request.generatorPos()) instanceof OxygenGeneratorBlockEntity generator)) {
			return LifeSupportCoverage.OxygenGeneratorWaterResult.unavailable();
		}

		// Within an interval, an extended request is covered by the earlier use without checking
		// the tank. For example, with a last use at 1000, a request at tick 1100 succeeds.
		if (request.benefitsExtendedBand() && !generator.shouldConsumeWater(gameTick)) {
			if (consumeWater) {
				generator.recordStatus(
					OxygenGeneratorBlockEntity.OxygenGeneratorStatus.ACTIVE,
					WaterTankAccess.nearestTankSnapshot(request.level(), request.generatorPos()).orElse(null)
				);
			}
			return LifeSupportCoverage.OxygenGeneratorWaterResult.available();
		}

		Optional<WaterTankBlockEntity> tank = WaterTankAccess.nearestTankWithWater(
			request.level(),
			request.generatorPos(),
			OxygenGeneratorBlockEntity.WATER_PER_INTERVAL
		);
		if (tank.isEmpty()) {
			// This is recorded even when consumeWater is false.
			generator.recordStatus(OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_WATER, null);
			return LifeSupportCoverage.OxygenGeneratorWaterResult.unavailable();
		}

		WaterTankBlockEntity selectedTank = tank.orElseThrow();
		// A request outside the extended band needs a tank with water but consumes nothing.
		if (!request.benefitsExtendedBand()) {
			if (consumeWater) {
				generator.recordStatus(OxygenGeneratorBlockEntity.OxygenGeneratorStatus.OPERATIONAL, selectedTank.snapshot());
			}
			return LifeSupportCoverage.OxygenGeneratorWaterResult.available();
		}

		if (!consumeWater) {
			return LifeSupportCoverage.OxygenGeneratorWaterResult.available();
		}

		if (generator.shouldConsumeWater(gameTick)) {
			// If the tank gives back nothing, the generator is marked MISSING_WATER and the
			// request fails.
			int consumed = selectedTank.removeWater(OxygenGeneratorBlockEntity.WATER_PER_INTERVAL);
			if (consumed <= 0) {
				generator.recordStatus(OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_WATER, null);
				return LifeSupportCoverage.OxygenGeneratorWaterResult.unavailable();
			}
			// The use is recorded with a fresh snapshot taken after removal, so the stored reading
			// shows the lowered level.
			generator.recordWaterUse(gameTick, selectedTank.snapshot());
			return LifeSupportCoverage.OxygenGeneratorWaterResult.available();
		}

		generator.recordStatus(OxygenGeneratorBlockEntity.OxygenGeneratorStatus.ACTIVE, selectedTank.snapshot());
		return LifeSupportCoverage.OxygenGeneratorWaterResult.available();
	}
}
