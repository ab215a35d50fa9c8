/*
 * Records where one passenger should be put back, under what name and with what earlier respawn
 * point, as an immutable value with a codec for saving it. The compact constructor rejects null
 * components and normalizes the name. The five-argument constructor sets the respawn snapshot to
 * absent. RocketStateRecord holds a list of these and refuses two that share a passengerId.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Return state saved for one passenger, keyed by the player UUID.
 */
public record PassengerReturnSnapshot(
        UUID passengerId,
        Optional<String> passengerName,
        ResourceKey<Level> returnDimension,
        BlockPos returnPosition,
        BlockPos cabinOffset,
        Optional<PlayerRespawnSnapshot> preMarsRespawn) {
    /**
     * Passenger id, dimension, position and cabin offset are required keys, so decoding fails
     * without them, while the name and respawn snapshot may be missing. The UUID is stored in its
     * string form.
     */
    public static final Codec<PassengerReturnSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.STRING_CODEC.fieldOf("passenger_id").forGetter(PassengerReturnSnapshot::passengerId),
            Codec.STRING.optionalFieldOf("passenger_name").forGetter(PassengerReturnSnapshot::passengerName),
            RocketStateCodecs.DIMENSION_KEY.fieldOf("return_dimension").forGetter(PassengerReturnSnapshot::returnDimension),
            BlockPos.CODEC.fieldOf("return_position").forGetter(PassengerReturnSnapshot::returnPosition),
            BlockPos.CODEC.fieldOf("cabin_offset").forGetter(PassengerReturnSnapshot::cabinOffset),
            PlayerRespawnSnapshot.CODEC.optionalFieldOf("pre_mars_respawn").forGetter(PassengerReturnSnapshot::preMarsRespawn)
    ).apply(instance, PassengerReturnSnapshot::new));

    /**
     * Serves callers with no respawn snapshot to keep; it delegates with Optional.empty(), so the
     * compact checks still run.
     */
    public PassengerReturnSnapshot(
            UUID passengerId,
            Optional<String> passengerName,
            ResourceKey<Level> returnDimension,
            BlockPos returnPosition,
            BlockPos cabinOffset) {
        this(passengerId, passengerName, returnDimension, returnPosition, cabinOffset, Optional.empty());
    }

    public PassengerReturnSnapshot {
        Objects.requireNonNull(passengerId, "passengerId");
        // A name of "  Pilot " is stored as "Pilot", and a blank one such as "   " becomes empty,
        // so a present name is never blank.
        passengerName = Objects.requireNonNull(passengerName, "passengerName")
                .map(String::trim)
                .filter(name -> !name.isEmpty());
        Objects.requireNonNull(returnDimension, "returnDimension");
        Objects.requireNonNull(returnPosition, "returnPosition");
        Objects.requireNonNull(cabinOffset, "cabinOffset");
        preMarsRespawn = Objects.requireNonNull(preMarsRespawn, "preMarsRespawn");
    }
}
