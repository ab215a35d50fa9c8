/*
 * Block entity that caches the lamp's latest support outcome: status, nearby and supported tray
 * counts, and the last tank units and capacity. It saves this data and syncs it to clients.
 * serverTick calls GreenhouseSupport.refreshLamp only on refresh-interval or growth-interval
 * ticks, and is skipped entirely outside Mars. recordStatus updates the LED and the cached fields.
 * It marks the entity changed and pushes an update only when a value or the LED actually changed.
 * snapshot copies the cached fields into a record.
 */
package com.pelnevio.machine;

import com.pelnevio.content.PelnevioLedProperties;
import com.pelnevio.registry.PelnevioMachineBlockEntities;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class GreenhouseLampBlockEntity extends BlockEntity {
    /**
     * A refresh runs whenever the absolute game time is a multiple of 20.
     */
    public static final int SUPPORT_REFRESH_INTERVAL_TICKS = 20;

    private static final String STATUS_KEY = "status";
    private static final String NEARBY_TRAYS_KEY = "nearby_trays";
    private static final String SUPPORTED_TRAYS_KEY = "supported_trays";
    private static final String LAST_TANK_UNITS_KEY = "last_tank_units";
    private static final String LAST_TANK_CAPACITY_KEY = "last_tank_capacity";

    private GreenhouseLampStatus status = GreenhouseLampStatus.MISSING_POWER;
    private int nearbyTrays;
    private int supportedTrays;
    /**
     * -1 marks that no tank was recorded, and 100 is the capacity paired with that case.
     */
    private int lastTankUnits = -1;
    private int lastTankCapacity = 100;

    public GreenhouseLampBlockEntity(BlockPos pos, BlockState blockState) {
        super(PelnevioMachineBlockEntities.GREENHOUSE_LAMP.get(), pos, blockState);
    }

    public static void serverTick(
            Level level,
            BlockPos pos,
            BlockState state,
            GreenhouseLampBlockEntity lamp
    ) {
        if (level.isClientSide()) {
            return;
        }
        // An inactive machine outside Mars only has its inactive visual set, and no support
        // refresh runs.
        if (level instanceof ServerLevel serverLevel && MachineDimensionRules.isInactiveOutsideMars(serverLevel)) {
            MachineDimensionRules.setInactiveVisual(serverLevel, pos, state);
            return;
        }

        long gameTime = level.getGameTime();
        // Both checks use absolute game time. For example, at time 60 the refresh check passes
        // since 60 % 20 == 0, and the growth flag is true only if 60 is also a multiple of
        // GROWTH_INTERVAL_TICKS.
        boolean refreshTick = gameTime % SUPPORT_REFRESH_INTERVAL_TICKS == 0L;
        boolean growthTick = gameTime % GreenhouseTrayBlockEntity.GROWTH_INTERVAL_TICKS == 0L;
        if (refreshTick || growthTick) {
            GreenhouseSupport.refreshLamp(level, pos, growthTick);
        }
    }

    public GreenhouseLampSnapshot snapshot() {
        return new GreenhouseLampSnapshot(status, nearbyTrays, supportedTrays, lastTankUnits, lastTankCapacity);
    }

    /**
     * A null tank snapshot is recorded as -1 units with capacity 100. The incoming counts are
     * compared before clamping, while the stored counts are clamped to at least 0.
     */
    public void recordStatus(
            GreenhouseLampStatus nextStatus,
            int nextNearbyTrays,
            int nextSupportedTrays,
            WaterTankBlockEntity.WaterTankSnapshot tankSnapshot
    ) {
        int nextTankUnits = tankSnapshot == null ? -1 : tankSnapshot.storedUnits();
        int nextTankCapacity = tankSnapshot == null ? 100 : tankSnapshot.capacity();
        // The LED is written before the equality check, so a stale block state is corrected even
        // when the cached data matches. That correction alone is enough to force a save and sync.
        boolean visualChanged = PelnevioLedProperties.setLedStatus(
                getLevel(),
                worldPosition,
                GreenhouseLampBlock.ledStatus(nextStatus)
        );
        if (
                status == nextStatus
                        && nearbyTrays == nextNearbyTrays
                        && supportedTrays == nextSupportedTrays
                        && lastTankUnits == nextTankUnits
                        && lastTankCapacity == nextTankCapacity
                        && !visualChanged
        ) {
            return;
        }

        status = nextStatus;
        nearbyTrays = Math.max(0, nextNearbyTrays);
        supportedTrays = Math.max(0, nextSupportedTrays);
        lastTankUnits = nextTankUnits;
        lastTankCapacity = nextTankCapacity;
        setChangedAndSync();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString(STATUS_KEY, status.serializedName());
        output.putInt(NEARBY_TRAYS_KEY, nearbyTrays);
        output.putInt(SUPPORTED_TRAYS_KEY, supportedTrays);
        output.putInt(LAST_TANK_UNITS_KEY, lastTankUnits);
        output.putInt(LAST_TANK_CAPACITY_KEY, lastTankCapacity);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // An unknown or absent name loads as MISSING_POWER.
        status = GreenhouseLampStatus.fromSerializedName(input.getStringOr(
                STATUS_KEY,
                GreenhouseLampStatus.MISSING_POWER.serializedName()
        ));
        nearbyTrays = Math.max(0, input.getIntOr(NEARBY_TRAYS_KEY, 0));
        supportedTrays = Math.max(0, input.getIntOr(SUPPORTED_TRAYS_KEY, 0));
        // Units are left unclamped so that -1 keeps meaning no tank, while capacity is clamped to
        // at least 0 on load.
        lastTankUnits = input.getIntOr(LAST_TANK_UNITS_KEY, -1);
        lastTankCapacity = Math.max(0, input.getIntOr(LAST_TANK_CAPACITY_KEY, 100));
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Carries the same keys and values as saveAdditional, so clients get the full cached status.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putString(STATUS_KEY, status.serializedName());
        tag.putInt(NEARBY_TRAYS_KEY, nearbyTrays);
        tag.putInt(SUPPORTED_TRAYS_KEY, supportedTrays);
        tag.putInt(LAST_TANK_UNITS_KEY, lastTankUnits);
        tag.putInt(LAST_TANK_CAPACITY_KEY, lastTankCapacity);
        return tag;
    }

    /**
     * setChanged marks the entity for saving. sendBlockUpdated with identical old and new states
     * and UPDATE_CLIENTS pushes fresh block entity data to clients without changing the block.
     */
    private void setChangedAndSync() {
        setChanged();
        Level lampLevel = getLevel();
        if (lampLevel != null && !lampLevel.isClientSide()) {
            BlockState state = getBlockState();
            lampLevel.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    public enum GreenhouseLampStatus {
        MISSING_POWER,
        UNSEALED,
        MISSING_WATER,
        READY,
        ACTIVE;

        public String serializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * A linear search over the constants; an unmatched or null name returns MISSING_POWER
         * instead of throwing.
         */
        static GreenhouseLampStatus fromSerializedName(String name) {
            for (GreenhouseLampStatus status : values()) {
                if (status.serializedName().equals(name)) {
                    return status;
                }
            }
            return MISSING_POWER;
        }
    }

    /**
     * Copy of the cached fields at the time of the call; lastTankUnits is -1 when no tank was
     * recorded.
     */
    public record GreenhouseLampSnapshot(
            GreenhouseLampStatus status,
            int nearbyTrays,
            int supportedTrays,
            int lastTankUnits,
            int lastTankCapacity
    ) {
    }
}
