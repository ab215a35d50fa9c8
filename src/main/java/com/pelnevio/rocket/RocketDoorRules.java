/*
 * Door rules: a locked door refuses interaction, and only a door that is not open counts as closed
 * for launch.
 */
package com.pelnevio.rocket;

public final class RocketDoorRules {
    private RocketDoorRules() {
    }

    public static boolean canInteract(boolean locked) {
        return !locked;
    }

    public static boolean closedForLaunch(boolean open) {
        return !open;
    }
}
