/*
 * Computes one EVA evaluation step from a player's previous oxygen state and life-support context.
 * It returns the new state together with flags telling the caller which effects to apply or clear.
 * Off Mars the state is unchanged and slowness is cleared; covered players are refilled to full;
 * exposed players lose the drain amount.
 */
package com.pelnevio.life;

import java.util.Optional;

/** 纯 EVA 氧气状态、效果和恢复规则。 */
public final class EvaOxygenRules {
	private EvaOxygenRules() {
	}

	public static TickResult tick(EvaPlayerState previous, LifeSupportContext context) {
		if (!context.onMars()) {
			return TickResult.offMars(previous);
		}

		// Coverage refills to the full 18000 ticks in one step, whatever the previous level was.
		if (context.covered()) {
			EvaPlayerState refilled = previous.withRemainingTicks(EvaOxygenConstants.MAX_TICKS);
			return new TickResult(
				refilled,
				refilled.status(),
				false,
				false,
				true,
				refilled.remainingTicks() != previous.remainingTicks(),
				true,
				true,
				context.coverageDetail()
			);
		}

		// withRemainingTicks clamps at zero, so the drain can never drive the state negative;
		// reaching zero yields EMPTY, which requests damage.
		EvaPlayerState drained = previous.withRemainingTicks(previous.remainingTicks() - drainTicks(context));
		EvaOxygenStatus status = drained.status();
		return new TickResult(
			drained,
			status,
			status == EvaOxygenStatus.EMPTY,
			status.appliesSlowness(),
			false,
			false,
			true,
			false,
			Optional.empty()
		);
	}

	/**
	 * The drain is the 40-tick interval scaled by the multiplier and rounded up, with a floor of
	 * 1. Example: a multiplier of 1.5 drains 60 ticks per evaluation, and 1.01 drains ceil(40.4) =
	 * 41.
	 */
	private static int drainTicks(LifeSupportContext context) {
		return Math.max(
			1,
			(int) Math.ceil(
				EvaOxygenConstants.EVALUATION_INTERVAL_TICKS * context.evaDrainMultiplier()
			)
		);
	}

	public record TickResult(
		EvaPlayerState state,
		EvaOxygenStatus status,
		boolean applyDamage,
		boolean applySlowness,
		boolean clearSlowness,
		boolean refilled,
		boolean onMars,
		boolean covered,
		Optional<LifeSupportContext.CoverageDetail> coverageDetail
	) {
		public TickResult {
			// A null coverageDetail is normalised to empty, so readers never have to check for
			// null.
			coverageDetail = coverageDetail == null ? Optional.empty() : coverageDetail;
		}

		private static TickResult offMars(EvaPlayerState state) {
			return new TickResult(
				state,
				state.status(),
				false,
				false,
				true,
				false,
				false,
				false,
				Optional.empty()
			);
		}
	}
}
