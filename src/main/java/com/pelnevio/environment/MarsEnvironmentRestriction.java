/*
 * Lists the kinds of Mars restriction, each holding the translation key that feedback puts inside
 * the blocked message.
 */
package com.pelnevio.environment;

public enum MarsEnvironmentRestriction {
    EXPOSED_WATER("message.pelnevio.environment.guidance.exposed_water"),
    VANILLA_PLANT("message.pelnevio.environment.guidance.vanilla_plant"),
    OPEN_FLAME_OR_LIGHT("message.pelnevio.environment.guidance.open_flame_or_light"),
    UNSAFE_SLEEP("message.pelnevio.environment.guidance.unsafe_sleep");

    private final String translationKey;

    MarsEnvironmentRestriction(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }
}
