/*
 * Defines the registry key for the surface dimension, placed under the pelnevio namespace in the
 * dimension registry. The private constructor keeps the class from being instantiated.
 */
package com.pelnevio.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class MarsDimensions {
    public static final String SURFACE_DIMENSION_ID = "surface";

    public static final ResourceKey<Level> SURFACE = ResourceKey.create(
            Registries.DIMENSION,
            Identifier.fromNamespaceAndPath("pelnevio", SURFACE_DIMENSION_ID)
    );

    private MarsDimensions() {
    }
}
