/*
 * Lifecycle rules for countdowns. A countdown may start unless the rocket is launching, in transit
 * or returning. The departure side chooses both the countdown state (RETURNING from Mars,
 * otherwise LAUNCHING) and the state restored on a safe abort (ON_MARS or DEPLOYED).
 */
package com.pelnevio.rocket;

import com.pelnevio.state.RocketLifecycleState;
import com.pelnevio.state.RocketTravelSide;

public final class RocketLaunchRules {
    public static final int DEFAULT_COUNTDOWN_TICKS = 60;

    private RocketLaunchRules() {
    }

    public static boolean canStartCountdown(RocketLifecycleState lifecycle) {
        return lifecycle != RocketLifecycleState.LAUNCHING
                && lifecycle != RocketLifecycleState.IN_TRANSIT
                && lifecycle != RocketLifecycleState.RETURNING;
    }

    public static RocketLifecycleState countdownLifecycle(RocketTravelSide side) {
        return side == RocketTravelSide.MARS ? RocketLifecycleState.RETURNING : RocketLifecycleState.LAUNCHING;
    }

    public static RocketLifecycleState safeAbortLifecycle(RocketTravelSide side) {
        return side == RocketTravelSide.MARS ? RocketLifecycleState.ON_MARS : RocketLifecycleState.DEPLOYED;
    }
}
