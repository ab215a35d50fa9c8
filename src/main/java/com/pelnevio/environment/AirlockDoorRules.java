/*
 * Maps a door's OPEN value to open-for-seal (same value) and closed-for-seal (its negation).
 */
package com.pelnevio.environment;

public final class AirlockDoorRules {
    private AirlockDoorRules() {
    }

    public static boolean openForSeal(boolean open) {
        return open;
    }

    public static boolean closedForSeal(boolean open) {
        return !open;
    }
}
