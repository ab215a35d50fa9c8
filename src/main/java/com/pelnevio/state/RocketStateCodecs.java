/*
 * Holds codecs shared by the state records in this package.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

final class RocketStateCodecs {
    /**
     * Saves a dimension key as its identifier and, on decode, rebuilds it under the dimension
     * registry.
     */
    static final Codec<ResourceKey<Level>> DIMENSION_KEY =
            Identifier.CODEC.xmap(location -> ResourceKey.create(Registries.DIMENSION, location), ResourceKey::identifier);

    private RocketStateCodecs() {
    }
}
