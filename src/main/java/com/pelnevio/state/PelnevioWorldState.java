/*
 * Persistent world-wide save data for the mod: rockets, EVA player states, POI, route beacon and
 * battery records, manual grant player ids, plus one dust storm and one meteor state. Each
 * collection lives in an insertion-ordered map keyed by an id or a composite string key. On load
 * the codec decodes plain lists and the private constructor rebuilds the maps, rejecting duplicate
 * keys. On save the private list getters hand the codec fresh snapshots of the map values.
 * Mutators call setDirty so the game writes the data back, except refreshDustStorm.
 */
package com.pelnevio.state;

import com.pelnevio.life.EvaPlayerState;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class PelnevioWorldState extends SavedData {
    /**
     * List fields default to empty when absent. dust_storm and meteor use lenient optional fields,
     * so an unreadable value falls back to the inactive storm or MeteorState.initial() instead of
     * failing the whole load.
     */
    public static final Codec<PelnevioWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RocketStateRecord.CODEC.listOf().optionalFieldOf("rockets", List.of()).forGetter(PelnevioWorldState::rocketList),
            EvaPlayerState.CODEC.listOf().optionalFieldOf("eva_players", List.of()).forGetter(PelnevioWorldState::evaStateList),
            MarsPoiRecord.CODEC.listOf().optionalFieldOf("pois", List.of()).forGetter(PelnevioWorldState::poiRecordList),
            RouteBeaconRecord.CODEC.listOf().optionalFieldOf("route_beacons", List.of()).forGetter(PelnevioWorldState::routeBeaconRecordList),
            BatteryRecord.CODEC.listOf().optionalFieldOf("batteries", List.of()).forGetter(PelnevioWorldState::batteryRecordList),
            DustStormRecord.CODEC.lenientOptionalFieldOf("dust_storm", DustStormRecord.inactive()).forGetter(PelnevioWorldState::dustStorm),
            MeteorState.CODEC.lenientOptionalFieldOf("meteor", MeteorState.initial()).forGetter(PelnevioWorldState::meteorState),
            UUIDUtil.CODEC.listOf().optionalFieldOf("manual_grants", List.of()).forGetter(PelnevioWorldState::manualGrantList)
    ).apply(instance, (rocketRecords, evaRecords, poiRecords, routeBeaconRecords, batteryRecords, dustStorm, meteorState, manualGrantRecords) ->
            new PelnevioWorldState(rocketRecords, evaRecords, poiRecords, routeBeaconRecords, batteryRecords, dustStorm, meteorState, manualGrantRecords)));
    /**
     * Registered under pelnevio:world_state. The first factory supplies an empty state when
     * nothing is saved yet, and the second gives the codec used to load and save.
     */
    public static final SavedDataType<PelnevioWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("pelnevio", "world_state"),
            context -> new PelnevioWorldState(),
            context -> CODEC
    );

    /**
     * LinkedHashMap keeps insertion order, so saved lists come out in a stable order, and
     * re-putting an existing key keeps that key's original position.
     */
    private final Map<RocketId, RocketStateRecord> rockets = new LinkedHashMap<>();
    private final Map<UUID, EvaPlayerState> evaStates = new LinkedHashMap<>();
    private final Map<String, MarsPoiRecord> poiRecords = new LinkedHashMap<>();
    private final Map<String, RouteBeaconRecord> routeBeaconRecords = new LinkedHashMap<>();
    private final Map<String, BatteryRecord> batteryRecords = new LinkedHashMap<>();
    /**
     * Each player id maps to itself, so this map acts as an insertion-ordered set.
     */
    private final Map<UUID, UUID> manualGrants = new LinkedHashMap<>();
    private DustStormRecord dustStorm = DustStormRecord.inactive();
    private MeteorState meteorState = MeteorState.initial();

    /**
     * The public no-arg constructor yields an empty state with an inactive storm and the initial
     * meteor state.
     */
    public PelnevioWorldState() {
        this(
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                DustStormRecord.inactive(),
                MeteorState.initial(),
                List.of()
        );
    }

    private PelnevioWorldState(
            List<RocketStateRecord> rocketRecords,
            List<EvaPlayerState> evaRecords,
            List<MarsPoiRecord> poiRecords,
            List<RouteBeaconRecord> routeBeaconRecords,
            List<BatteryRecord> batteryRecords,
            DustStormRecord dustStorm,
            MeteorState meteorState,
            List<UUID> manualGrantRecords
    ) {
        // Duplicates in loaded data throw and fail construction instead of letting a later record
        // silently replace an earlier one; the same check follows for each keyed collection.
        for (RocketStateRecord rocket : rocketRecords) {
            RocketStateRecord previous = this.rockets.put(rocket.id(), rocket);
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate rocket id in world state: " + rocket.id().value());
            }
        }
        for (EvaPlayerState evaState : evaRecords) {
            EvaPlayerState previous = this.evaStates.put(evaState.playerId(), evaState);
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate EVA player id in world state: " + evaState.playerId());
            }
        }
        for (MarsPoiRecord poiRecord : poiRecords) {
            // POIs are unique per pair of placement id and POI id, not per POI id alone.
            MarsPoiRecord previous = this.poiRecords.put(poiKey(poiRecord.placementId(), poiRecord.poiId()), poiRecord);
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate POI record in world state: "
                        + poiRecord.placementId() + "/" + poiRecord.poiId());
            }
        }
        for (RouteBeaconRecord routeBeaconRecord : routeBeaconRecords) {
            RouteBeaconRecord previous = this.routeBeaconRecords.put(
                    routeBeaconKey(routeBeaconRecord.dimension(), routeBeaconRecord.position()),
                    routeBeaconRecord
            );
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate Route Beacon record in world state: "
                        + routeBeaconRecord.dimension().identifier() + " "
                        + routeBeaconRecord.position().toShortString());
            }
        }
        for (BatteryRecord batteryRecord : batteryRecords) {
            BatteryRecord previous = this.batteryRecords.put(
                    batteryKey(batteryRecord.dimension(), batteryRecord.position()),
                    batteryRecord
            );
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate Battery record in world state: "
                        + batteryRecord.dimension().identifier() + " "
                        + batteryRecord.position().toShortString());
            }
        }
        // A null storm or meteor state falls back to its default rather than leaving the field
        // null.
        this.dustStorm = Objects.requireNonNullElse(dustStorm, DustStormRecord.inactive());
        this.meteorState = Objects.requireNonNullElse(meteorState, MeteorState.initial());
        for (UUID manualGrant : manualGrantRecords) {
            UUID previous = this.manualGrants.put(manualGrant, manualGrant);
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate manual grant player id in world state: " + manualGrant);
            }
        }
    }

    /**
     * Read-only live view of the map values, so later puts and removes show through it.
     */
    public Collection<RocketStateRecord> rockets() {
        return Collections.unmodifiableCollection(rockets.values());
    }

    public Optional<RocketStateRecord> rocket(RocketId id) {
        return Optional.ofNullable(rockets.get(Objects.requireNonNull(id, "id")));
    }

    /**
     * Unlike loading, a put silently replaces any record with the same id, and it marks the data
     * dirty even if nothing changed.
     */
    public void putRocket(RocketStateRecord rocket) {
        rockets.put(Objects.requireNonNull(rocket, "rocket").id(), rocket);
        setDirty();
    }

    /**
     * Marks dirty only when a record was actually removed; removing an unknown id does nothing and
     * returns false.
     */
    public boolean removeRocket(RocketId id) {
        boolean removed = rockets.remove(Objects.requireNonNull(id, "id")) != null;
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public Collection<EvaPlayerState> evaStates() {
        return Collections.unmodifiableCollection(evaStates.values());
    }

    public Optional<EvaPlayerState> evaState(UUID playerId) {
        return Optional.ofNullable(evaStates.get(Objects.requireNonNull(playerId, "playerId")));
    }

    /**
     * Keyed by the state's own player id, replacing any earlier state for that player.
     */
    public void putEvaState(EvaPlayerState evaState) {
        evaStates.put(Objects.requireNonNull(evaState, "evaState").playerId(), evaState);
        setDirty();
    }

    public boolean removeEvaState(UUID playerId) {
        boolean removed = evaStates.remove(Objects.requireNonNull(playerId, "playerId")) != null;
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public Collection<MarsPoiRecord> poiRecords() {
        return Collections.unmodifiableCollection(poiRecords.values());
    }

    /**
     * Both ids must be non-null, since poiKey rejects null.
     */
    public Optional<MarsPoiRecord> poiRecord(String placementId, String poiId) {
        return Optional.ofNullable(poiRecords.get(poiKey(placementId, poiId)));
    }

    /**
     * Scans every POI and returns an unmodifiable list in insertion order; an unknown placement
     * gives an empty list.
     */
    public List<MarsPoiRecord> poiRecordsForPlacement(String placementId) {
        Objects.requireNonNull(placementId, "placementId");
        return poiRecords.values().stream()
                .filter(record -> record.placementId().equals(placementId))
                .toList();
    }

    /**
     * Keys come from the record's already-trimmed ids, so lookups and removals must also pass
     * trimmed ids to match. For example, a placement id with a leading space misses a record
     * stored under the plain id.
     */
    public void putPoiRecord(MarsPoiRecord poiRecord) {
        poiRecords.put(poiKey(Objects.requireNonNull(poiRecord, "poiRecord").placementId(), poiRecord.poiId()), poiRecord);
        setDirty();
    }

    public boolean removePoiRecord(String placementId, String poiId) {
        boolean removed = poiRecords.remove(poiKey(placementId, poiId)) != null;
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public Collection<RouteBeaconRecord> routeBeaconRecords() {
        return Collections.unmodifiableCollection(routeBeaconRecords.values());
    }

    /**
     * Beacons are unique per dimension and block position, so the same coordinates in two
     * dimensions are two separate records.
     */
    public Optional<RouteBeaconRecord> routeBeaconRecord(ResourceKey<Level> dimension, BlockPos position) {
        return Optional.ofNullable(routeBeaconRecords.get(routeBeaconKey(dimension, position)));
    }

    public void putRouteBeaconRecord(RouteBeaconRecord routeBeaconRecord) {
        Objects.requireNonNull(routeBeaconRecord, "routeBeaconRecord");
        routeBeaconRecords.put(routeBeaconKey(routeBeaconRecord.dimension(), routeBeaconRecord.position()), routeBeaconRecord);
        setDirty();
    }

    public boolean removeRouteBeaconRecord(ResourceKey<Level> dimension, BlockPos position) {
        boolean removed = routeBeaconRecords.remove(routeBeaconKey(dimension, position)) != null;
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public Collection<BatteryRecord> batteryRecords() {
        return Collections.unmodifiableCollection(batteryRecords.values());
    }

    public Optional<BatteryRecord> batteryRecord(ResourceKey<Level> dimension, BlockPos position) {
        return Optional.ofNullable(batteryRecords.get(batteryKey(dimension, position)));
    }

    /**
     * Replaces any battery already stored at the same dimension and position, and marks the data
     * dirty.
     */
    public void putBatteryRecord(BatteryRecord batteryRecord) {
        Objects.requireNonNull(batteryRecord, "batteryRecord");
        batteryRecords.put(batteryKey(batteryRecord.dimension(), batteryRecord.position()), batteryRecord);
        setDirty();
    }

    public boolean removeBatteryRecord(ResourceKey<Level> dimension, BlockPos position) {
        boolean removed = batteryRecords.remove(batteryKey(dimension, position)) != null;
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public DustStormRecord dustStorm() {
        return dustStorm;
    }

    /**
     * Replacing the storm here marks the data dirty so the new storm is saved.
     */
    public void putDustStorm(DustStormRecord dustStorm) {
        this.dustStorm = Objects.requireNonNull(dustStorm, "dustStorm");
        setDirty();
    }

    /**
     * Unlike putDustStorm, this swaps the storm without calling setDirty, so the change is written
     * only if something else marks the data dirty before a save.
     */
    public void refreshDustStorm(DustStormRecord dustStorm) {
        this.dustStorm = Objects.requireNonNull(dustStorm, "dustStorm");
    }

    public MeteorState meteorState() {
        return meteorState;
    }

    /**
     * Replaces the meteor state and marks the data dirty; null is rejected.
     */
    public void putMeteorState(MeteorState meteorState) {
        this.meteorState = Objects.requireNonNull(meteorState, "meteorState");
        setDirty();
    }

    /**
     * Keys and values are the same ids, so this yields every granted player id in grant order.
     */
    public Collection<UUID> manualGrantPlayerIds() {
        return Collections.unmodifiableCollection(manualGrants.values());
    }

    public boolean hasManualGrant(UUID playerId) {
        return manualGrants.containsKey(Objects.requireNonNull(playerId, "playerId"));
    }

    /**
     * Returns true and marks dirty only on the first grant for a player; a repeat call changes
     * nothing and returns false.
     */
    public boolean markManualGranted(UUID playerId) {
        UUID id = Objects.requireNonNull(playerId, "playerId");
        if (manualGrants.containsKey(id)) {
            return false;
        }
        manualGrants.put(id, id);
        setDirty();
        return true;
    }

    /**
     * Fresh list copies give the codec a snapshot to encode, in map insertion order.
     */
    private List<RocketStateRecord> rocketList() {
        return new ArrayList<>(rockets.values());
    }

    private List<EvaPlayerState> evaStateList() {
        return new ArrayList<>(evaStates.values());
    }

    private List<MarsPoiRecord> poiRecordList() {
        return new ArrayList<>(poiRecords.values());
    }

    private List<RouteBeaconRecord> routeBeaconRecordList() {
        return new ArrayList<>(routeBeaconRecords.values());
    }

    private List<BatteryRecord> batteryRecordList() {
        return new ArrayList<>(batteryRecords.values());
    }

    private List<UUID> manualGrantList() {
        return new ArrayList<>(manualGrants.values());
    }

    // Map keys are joined with the ASCII unit separator so the parts cannot run into each other.
    private static String poiKey(String placementId, String poiId) {
        // For example, placement crater_1 and POI hab give crater_1, then the separator, then hab;
        // a null part throws.
        return Objects.requireNonNull(placementId, "placementId") + '\u001F' + Objects.requireNonNull(poiId, "poiId");
    }

    private static String routeBeaconKey(ResourceKey<Level> dimension, BlockPos position) {
        Objects.requireNonNull(dimension, "dimension");
        Objects.requireNonNull(position, "position");
        // The position part is BlockPos.asLong, so each block in a dimension maps to one key; null
        // arguments throw before the key is built.
        return dimension.identifier() + "\u001F" + position.asLong();
    }

    private static String batteryKey(ResourceKey<Level> dimension, BlockPos position) {
        Objects.requireNonNull(dimension, "dimension");
        Objects.requireNonNull(position, "position");
        // Same format as the route beacon key, but the two kinds live in separate maps, so equal
        // keys never clash.
        return dimension.identifier() + "\u001F" + position.asLong();
    }
}
