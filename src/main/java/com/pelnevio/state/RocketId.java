/*
 * Wraps a UUID as a rocket's identity, saved in its string form; random() mints a new one.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * Immutable, persistent identity of a deployed rocket.
 */
public record RocketId(UUID value) {
    public static final Codec<RocketId> CODEC = UUIDUtil.STRING_CODEC.xmap(RocketId::new, RocketId::value);

    public RocketId {
        Objects.requireNonNull(value, "value");
    }

    public static RocketId random() {
        return new RocketId(UUID.randomUUID());
    }
}
