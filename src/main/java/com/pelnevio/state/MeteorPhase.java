package com.pelnevio.state;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Where the Mars meteor scheduler stands: waiting, warning players, or an impact site active. */
public enum MeteorPhase implements StringRepresentable {
    /**
     * Serialized names are persisted; changing them breaks reading saved states.
     */
    IDLE("idle"),
    WARNING("warning"),
    ACTIVE("active");

    /**
     * Reads and writes the serialized names above; a stored name that matches no constant fails to
     * decode.
     */
    public static final Codec<MeteorPhase> CODEC = StringRepresentable.fromEnum(MeteorPhase::values);

    private final String serializedName;

    MeteorPhase(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
