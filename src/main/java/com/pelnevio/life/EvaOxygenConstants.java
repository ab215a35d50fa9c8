/*
 * Fixes the suit oxygen budget in ticks: a full tank is 900 s × 20 = 18000 ticks, warning starts
 * at 420 s (8400 ticks), critical at 180 s (3600 ticks), and oxygen is evaluated every 40 ticks.
 */
package com.pelnevio.life;

/** 宇航服氧气资源的确切常量。 */
public final class EvaOxygenConstants {
	public static final int TICKS_PER_SECOND = 20;
	public static final int EVALUATION_INTERVAL_TICKS = 40;
	public static final int MAX_SECONDS = 900;
	public static final int WARNING_REMAINING_SECONDS = 420;
	public static final int CRITICAL_REMAINING_SECONDS = 180;

	public static final int MAX_TICKS = MAX_SECONDS * TICKS_PER_SECOND;
	public static final int WARNING_REMAINING_TICKS = WARNING_REMAINING_SECONDS * TICKS_PER_SECOND;
	public static final int CRITICAL_REMAINING_TICKS = CRITICAL_REMAINING_SECONDS * TICKS_PER_SECOND;
	public static final float EMPTY_DAMAGE_AMOUNT = 4.0F;

	private EvaOxygenConstants() {
	}
}
