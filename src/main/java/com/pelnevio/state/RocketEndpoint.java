/*
 * Pairs a dimension key with the cabin-core block position as an immutable value, with a codec
 * that requires both keys. RocketStateRecord keeps one for Earth and, optionally, one for Mars.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A cabin-core position within a dimension.
 */
public record RocketEndpoint(ResourceKey<Level> dimension, BlockPos corePosition) {
    public static final Codec<RocketEndpoint> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RocketStateCodecs.DIMENSION_KEY.fieldOf("dimension").forGetter(RocketEndpoint::dimension),
            BlockPos.CODEC.fieldOf("core_position").forGetter(RocketEndpoint::corePosition)
    ).apply(instance, RocketEndpoint::new));

    /**
     * Only null is rejected; the position is kept as given.
     */
    public RocketEndpoint {
        Objects.requireNonNull(dimension, "dimension");
        Objects.requireNonNull(corePosition, "corePosition");
    }
}
