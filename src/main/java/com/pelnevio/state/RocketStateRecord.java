/*
 * Holds the saved state of one rocket: identity, owner, Earth endpoint, optional Mars endpoint,
 * facing, active side, lifecycle stage and passenger return snapshots. The record is immutable.
 * deployed() builds a new Earth-side record, and each with… method returns a copy with one
 * component changed. Every path, codec decoding included, goes through the compact constructor,
 * which enforces the record's rules. A change that breaks a rule, such as removing the Mars
 * endpoint while Mars is active, throws instead of returning.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;

/**
 * Persistent state of one rocket, covering its Earth and optional Mars endpoint.
 */
public record RocketStateRecord(
        RocketId id,
        Optional<UUID> ownerId,
        Optional<String> ownerName,
        RocketEndpoint earth,
        Optional<RocketEndpoint> mars,
        Direction rotation,
        RocketTravelSide activeSide,
        RocketLifecycleState lifecycle,
        List<PassengerReturnSnapshot> passengerReturnSnapshots) {
    /**
     * Owner id, owner name, Mars endpoint and snapshots may be missing; the other keys are
     * required, so a save lacking rotation or lifecycle fails to decode.
     */
    public static final Codec<RocketStateRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RocketId.CODEC.fieldOf("id").forGetter(RocketStateRecord::id),
            UUIDUtil.STRING_CODEC.optionalFieldOf("owner_id").forGetter(RocketStateRecord::ownerId),
            Codec.STRING.optionalFieldOf("owner_name").forGetter(RocketStateRecord::ownerName),
            RocketEndpoint.CODEC.fieldOf("earth").forGetter(RocketStateRecord::earth),
            RocketEndpoint.CODEC.optionalFieldOf("mars").forGetter(RocketStateRecord::mars),
            Direction.CODEC.fieldOf("rotation").forGetter(RocketStateRecord::rotation),
            RocketTravelSide.CODEC.fieldOf("active_side").forGetter(RocketStateRecord::activeSide),
            RocketLifecycleState.CODEC.fieldOf("lifecycle").forGetter(RocketStateRecord::lifecycle),
            PassengerReturnSnapshot.CODEC.listOf().optionalFieldOf("passenger_return_snapshots", List.of())
                    .forGetter(RocketStateRecord::passengerReturnSnapshots)
    ).apply(instance, RocketStateRecord::new));

    public RocketStateRecord {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(ownerId, "ownerId");
        // Trimmed the same way as passenger names, so a blank owner name is stored as empty.
        ownerName = Objects.requireNonNull(ownerName, "ownerName")
                .map(String::trim)
                .filter(name -> !name.isEmpty());
        Objects.requireNonNull(earth, "earth");
        Objects.requireNonNull(mars, "mars");
        // Only NORTH, SOUTH, EAST and WEST pass; null, UP and DOWN throw.
        if (rotation == null || rotation.getAxis().isVertical()) {
            throw new IllegalArgumentException("Rocket rotation must be horizontal: " + rotation);
        }
        Objects.requireNonNull(activeSide, "activeSide");
        Objects.requireNonNull(lifecycle, "lifecycle");
        // The copy is immutable and rejects null entries, so later edits to the caller's list do
        // not reach the record.
        passengerReturnSnapshots = List.copyOf(Objects.requireNonNull(passengerReturnSnapshots, "passengerReturnSnapshots"));
        // These checks run after the copy, so they see the same list the record stores.
        validateMarsEndpoint(activeSide, mars);
        validateUniquePassengerSnapshots(passengerReturnSnapshots);
    }

    /**
     * A fresh rocket starts on the Earth side in DEPLOYED, with no Mars endpoint and no
     * passengers, which satisfies the Mars check.
     */
    public static RocketStateRecord deployed(
            RocketId id,
            Optional<UUID> ownerId,
            Optional<String> ownerName,
            RocketEndpoint earth,
            Direction rotation) {
        return new RocketStateRecord(
                id,
                ownerId,
                ownerName,
                earth,
                Optional.empty(),
                rotation,
                RocketTravelSide.EARTH,
                RocketLifecycleState.DEPLOYED,
                List.of());
    }

    /**
     * A null endpoint throws from Optional.of before the constructor runs.
     */
    public RocketStateRecord withMarsEndpoint(RocketEndpoint marsEndpoint) {
        return new RocketStateRecord(
                id,
                ownerId,
                ownerName,
                earth,
                Optional.of(marsEndpoint),
                rotation,
                activeSide,
                lifecycle,
                passengerReturnSnapshots);
    }

    /**
     * Throws if the active side is MARS, so switch the side to EARTH first.
     */
    public RocketStateRecord withoutMarsEndpoint() {
        return new RocketStateRecord(
                id,
                ownerId,
                ownerName,
                earth,
                Optional.empty(),
                rotation,
                activeSide,
                lifecycle,
                passengerReturnSnapshots);
    }

    /**
     * Switching to MARS requires a Mars endpoint already set, so call withMarsEndpoint first.
     */
    public RocketStateRecord withActiveSide(RocketTravelSide newActiveSide) {
        return new RocketStateRecord(
                id,
                ownerId,
                ownerName,
                earth,
                mars,
                rotation,
                newActiveSide,
                lifecycle,
                passengerReturnSnapshots);
    }

    public RocketStateRecord withLifecycle(RocketLifecycleState newLifecycle) {
        return new RocketStateRecord(
                id,
                ownerId,
                ownerName,
                earth,
                mars,
                rotation,
                activeSide,
                newLifecycle,
                passengerReturnSnapshots);
    }

    /**
     * The list is copied and checked, so two snapshots with the same passengerId throw.
     */
    public RocketStateRecord withPassengerReturnSnapshots(List<PassengerReturnSnapshot> snapshots) {
        return new RocketStateRecord(id, ownerId, ownerName, earth, mars, rotation, activeSide, lifecycle, snapshots);
    }

    private static void validateMarsEndpoint(RocketTravelSide activeSide, Optional<RocketEndpoint> mars) {
        if (activeSide == RocketTravelSide.MARS && mars.isEmpty()) {
            throw new IllegalArgumentException("Mars-active rocket records must include a Mars endpoint");
        }
    }

    /**
     * Example: ids A, B, A throws on the third entry, naming A; an empty list passes.
     */
    private static void validateUniquePassengerSnapshots(List<PassengerReturnSnapshot> snapshots) {
        HashSet<UUID> seenPassengers = new HashSet<>();
        for (PassengerReturnSnapshot snapshot : snapshots) {
            if (!seenPassengers.add(snapshot.passengerId())) {
                throw new IllegalArgumentException("Duplicate passenger return snapshot: " + snapshot.passengerId());
            }
        }
    }
}
