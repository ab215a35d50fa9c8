/*
 * Battery status colours, serialized as lowercase names such as "red", lowercased with
 * Locale.ROOT.
 */
package com.pelnevio.machine;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum BatteryStatus implements StringRepresentable {
    RED,
    YELLOW,
    GREEN,
    BLUE,
    NEUTRAL;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
