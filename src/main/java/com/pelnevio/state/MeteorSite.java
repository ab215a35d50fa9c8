/*
 * Immutable, codec-serializable meteor site with an id, a block position and a debug-forced flag
 * that defaults to false when absent.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.core.BlockPos;

public record MeteorSite(String id, BlockPos position, boolean debugForced) {
    public static final Codec<MeteorSite> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(MeteorSite::id),
            BlockPos.CODEC.fieldOf("position").forGetter(MeteorSite::position),
            Codec.BOOL.optionalFieldOf("debug_forced", false).forGetter(MeteorSite::debugForced)
    ).apply(instance, MeteorSite::new));

    /**
     * The id is trimmed, rejected if empty, then cut to its first 64 characters, so a longer id is
     * kept in truncated form rather than refused.
     */
    public MeteorSite {
        id = Objects.requireNonNull(id, "id").trim();
        position = Objects.requireNonNull(position, "position").immutable();
        if (id.isEmpty()) {
            throw new IllegalArgumentException("Meteor site id must not be empty");
        }
        if (id.length() > 64) {
            id = id.substring(0, 64);
        }
    }
}
