/*
 * Keeps the last outcome the water processor reported so it survives saves and can be shown on
 * clients. WaterProcessorBlock calls recordStatus after each attempt. recordStatus updates the LED
 * block state and, only when something changed, marks the entity dirty and pushes a block update.
 * The same four fields are written by saveAdditional for disk, read back by loadAdditional, and
 * written by getUpdateTag for the client sync packet.
 */
package com.pelnevio.machine;

import com.pelnevio.content.PelnevioLedProperties;
import com.pelnevio.content.PelnevioLedStatus;
import com.pelnevio.registry.PelnevioMachineBlockEntities;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class WaterProcessorBlockEntity extends BlockEntity {
    private static final String STATUS_KEY = "status";
    private static final String LAST_ACCEPTED_UNITS_KEY = "last_accepted_units";
    private static final String LAST_TANK_UNITS_KEY = "last_tank_units";
    private static final String LAST_TANK_CAPACITY_KEY = "last_tank_capacity";

    /**
     * READY is the state before any interaction and the fallback for unknown saved names.
     */
    private WaterProcessorStatus status = WaterProcessorStatus.READY;
    private int lastAcceptedUnits;
    /**
     * -1 marks that no tank was found on the last attempt; 100 is the capacity stored in that
     * case.
     */
    private int lastTankUnits = -1;
    private int lastTankCapacity = 100;

    public WaterProcessorBlockEntity(BlockPos pos, BlockState blockState) {
        super(PelnevioMachineBlockEntities.WATER_PROCESSOR.get(), pos, blockState);
    }

    public WaterProcessorSnapshot snapshot() {
        return new WaterProcessorSnapshot(status, lastAcceptedUnits, lastTankUnits, lastTankCapacity);
    }

    public void recordStatus(
        WaterProcessorStatus nextStatus,
        int acceptedUnits,
        WaterTankBlockEntity.WaterTankSnapshot tankSnapshot,
        PelnevioLedStatus ledStatus
    ) {
        // The tank fields use the same no-tank defaults as the field initialisers, so a null
        // snapshot compares equal to a fresh entity's values.
        int nextAcceptedUnits = Math.max(0, acceptedUnits);
        int nextTankUnits = tankSnapshot == null ? -1 : tankSnapshot.storedUnits();
        int nextTankCapacity = tankSnapshot == null ? 100 : tankSnapshot.capacity();
        // The LED is set before the comparison, so its colour is updated even when the stored
        // fields stay the same.
        boolean visualChanged = PelnevioLedProperties.setLedStatus(getLevel(), worldPosition, ledStatus);
        // Unchanged data and an unchanged LED skip the dirty mark and the sync, so repeated
        // identical clicks cause no extra saves or packets.
        if (status == nextStatus
            && lastAcceptedUnits == nextAcceptedUnits
            && lastTankUnits == nextTankUnits
            && lastTankCapacity == nextTankCapacity
            && !visualChanged) {
            return;
        }

        status = nextStatus;
        lastAcceptedUnits = nextAcceptedUnits;
        lastTankUnits = nextTankUnits;
        lastTankCapacity = nextTankCapacity;
        setChangedAndSync();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString(STATUS_KEY, status.serializedName());
        output.putInt(LAST_ACCEPTED_UNITS_KEY, lastAcceptedUnits);
        output.putInt(LAST_TANK_UNITS_KEY, lastTankUnits);
        output.putInt(LAST_TANK_CAPACITY_KEY, lastTankCapacity);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing or unknown name falls back to READY instead of failing the load.
        status = WaterProcessorStatus.fromSerializedName(input.getStringOr(STATUS_KEY, WaterProcessorStatus.READY.serializedName()));
        lastAcceptedUnits = Math.max(0, input.getIntOr(LAST_ACCEPTED_UNITS_KEY, 0));
        // Not clamped, so the -1 no-tank marker survives a reload.
        lastTankUnits = input.getIntOr(LAST_TANK_UNITS_KEY, -1);
        lastTankCapacity = Math.max(0, input.getIntOr(LAST_TANK_CAPACITY_KEY, 100));
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The client packet carries getUpdateTag, which writes the same keys as saveAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putString(STATUS_KEY, status.serializedName());
        tag.putInt(LAST_ACCEPTED_UNITS_KEY, lastAcceptedUnits);
        tag.putInt(LAST_TANK_UNITS_KEY, lastTankUnits);
        tag.putInt(LAST_TANK_CAPACITY_KEY, lastTankCapacity);
        return tag;
    }

    /**
     * On the server, sendBlockUpdated with UPDATE_CLIENTS is what sends clients the packet from
     * getUpdatePacket; on a client, or with no level, only setChanged runs.
     */
    private void setChangedAndSync() {
        setChanged();
        Level processorLevel = getLevel();
        if (processorLevel != null && !processorLevel.isClientSide()) {
            BlockState state = getBlockState();
            processorLevel.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    public enum WaterProcessorStatus {
        READY,
        MISSING_ICE,
        MISSING_POWER,
        MISSING_CAPACITY,
        PROCESSED,
        BLOCKED;

        /**
         * Lower-cases with Locale.ROOT so the saved name does not depend on the system locale.
         * Renaming a constant changes the saved value, and old saves with that value then load as
         * READY.
         */
        public String serializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        static WaterProcessorStatus fromSerializedName(String name) {
            for (WaterProcessorStatus status : values()) {
                if (status.serializedName().equals(name)) {
                    return status;
                }
            }
            return READY;
        }
    }

    /**
     * Read-only copy of the four recorded fields for callers outside the entity.
     */
    public record WaterProcessorSnapshot(WaterProcessorStatus status, int lastAcceptedUnits, int lastTankUnits, int lastTankCapacity) {
    }
}
