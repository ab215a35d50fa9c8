/*
 * Ranks remaining oxygen by threshold: for example 0 → EMPTY, 3600 → CRITICAL, 3601 → WARNING,
 * 8401 → SAFE; only CRITICAL and EMPTY request slowness.
 */
package com.pelnevio.life;

/** EVA 氧气库存的紧急等级。 */
public enum EvaOxygenStatus {
	SAFE,
	WARNING,
	CRITICAL,
	EMPTY;

	public boolean appliesSlowness() {
		return this == CRITICAL || this == EMPTY;
	}

	public static EvaOxygenStatus fromRemainingTicks(int remainingTicks) {
		if (remainingTicks <= 0) {
			return EMPTY;
		}
		if (remainingTicks <= EvaOxygenConstants.CRITICAL_REMAINING_TICKS) {
			return CRITICAL;
		}
		if (remainingTicks <= EvaOxygenConstants.WARNING_REMAINING_TICKS) {
			return WARNING;
		}
		return SAFE;
	}
}
