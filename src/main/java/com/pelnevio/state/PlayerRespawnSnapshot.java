/*
 * Captures a player's respawn point, or the lack of one, as an immutable value with a codec. The
 * two factories build the consistent forms. The canonical constructor, which the codec also uses,
 * only rejects null optionals, so a snapshot can claim a point yet lack its dimension or position.
 * hasUsableRespawnPoint() is the check that needs the flag and both values.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * One player's respawn point, or the absence of one.
 */
public record PlayerRespawnSnapshot(
        boolean hasRespawnPoint,
        Optional<ResourceKey<Level>> dimension,
        Optional<BlockPos> position,
        float yaw,
        float pitch,
        boolean forced) {
    /**
     * Only has_respawn_point is required; absent angles read as 0 and an absent forced reads as
     * false, matching noRespawnPoint().
     */
    public static final Codec<PlayerRespawnSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("has_respawn_point").forGetter(PlayerRespawnSnapshot::hasRespawnPoint),
            RocketStateCodecs.DIMENSION_KEY.optionalFieldOf("dimension").forGetter(PlayerRespawnSnapshot::dimension),
            BlockPos.CODEC.optionalFieldOf("position").forGetter(PlayerRespawnSnapshot::position),
            Codec.FLOAT.optionalFieldOf("yaw", 0.0f).forGetter(PlayerRespawnSnapshot::yaw),
            Codec.FLOAT.optionalFieldOf("pitch", 0.0f).forGetter(PlayerRespawnSnapshot::pitch),
            Codec.BOOL.optionalFieldOf("forced", false).forGetter(PlayerRespawnSnapshot::forced)
    ).apply(instance, PlayerRespawnSnapshot::new));

    /**
     * yaw and pitch are not range checked, and the flag is not compared with the optionals here.
     */
    public PlayerRespawnSnapshot {
        Objects.requireNonNull(dimension, "dimension");
        Objects.requireNonNull(position, "position");
    }

    public static PlayerRespawnSnapshot noRespawnPoint() {
        return new PlayerRespawnSnapshot(false, Optional.empty(), Optional.empty(), 0.0f, 0.0f, false);
    }

    /**
     * Wraps the required dimension and position and throws on null, so the result always passes
     * hasUsableRespawnPoint().
     */
    public static PlayerRespawnSnapshot respawnPoint(
            ResourceKey<Level> dimension,
            BlockPos position,
            float yaw,
            float pitch,
            boolean forced) {
        return new PlayerRespawnSnapshot(
                true,
                Optional.of(Objects.requireNonNull(dimension, "dimension")),
                Optional.of(Objects.requireNonNull(position, "position")),
                yaw,
                pitch,
                forced);
    }

    /**
     * Example: a decoded snapshot with has_respawn_point true but no position returns false.
     */
    public boolean hasUsableRespawnPoint() {
        return hasRespawnPoint && dimension.isPresent() && position.isPresent();
    }
}
