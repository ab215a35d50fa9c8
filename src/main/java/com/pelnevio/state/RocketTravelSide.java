/*
 * Names the two endpoints a rocket can have active, each saved by its lowercase name.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Which endpoint of a rocket is currently active. */
public enum RocketTravelSide implements StringRepresentable {
    EARTH("earth"),
    MARS("mars");

    /**
     * RocketStateRecord requires a Mars endpoint whenever MARS is the active side.
     */
    public static final Codec<RocketTravelSide> CODEC = StringRepresentable.fromEnum(RocketTravelSide::values);

    private final String serializedName;

    RocketTravelSide(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
