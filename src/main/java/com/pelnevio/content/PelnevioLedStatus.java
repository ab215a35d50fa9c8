/*
 * Four LED colours serialized as lower-case constant names, such as "green", for block state
 * values.
 */
package com.pelnevio.content;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum PelnevioLedStatus implements StringRepresentable {
    RED,
    YELLOW,
    GREEN,
    BLUE;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
