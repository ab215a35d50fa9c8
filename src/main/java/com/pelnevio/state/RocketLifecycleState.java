/*
 * Lists the lifecycle stages a rocket record can hold and maps each to the lowercase name its
 * codec writes and reads.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Lifecycle stage of a rocket. */
public enum RocketLifecycleState implements StringRepresentable {
    DEPLOYED("deployed"),
    LAUNCHING("launching"),
    IN_TRANSIT("in_transit"),
    ON_MARS("on_mars"),
    RETURNING("returning"),
    RECOVERY("recovery"),
    DISABLED("disabled");

    /**
     * Decoding an unknown name fails, so renaming a serialized name breaks saves that used the old
     * one.
     */
    public static final Codec<RocketLifecycleState> CODEC = StringRepresentable.fromEnum(RocketLifecycleState::values);

    private final String serializedName;

    RocketLifecycleState(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
