/*
 * Water store for a tank block, holding 0..CAPACITY units behind the WaterStorage interface. Every
 * change goes through setStoredUnits, which clamps, ignores no-op writes, marks the entity for
 * saving, updates the block's visual level and pushes a block update to clients. The count is
 * saved under "water_units" and also put in the update tag so clients receive it. Loading clamps
 * the saved value and re-syncs the visual level.
 */
package com.pelnevio.machine;

import com.pelnevio.registry.PelnevioMachineBlockEntities;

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

public final class WaterTankBlockEntity extends BlockEntity implements WaterStorage {
    public static final int CAPACITY = 100;

    private static final String WATER_UNITS_KEY = "water_units";

    private int waterUnits;

    public WaterTankBlockEntity(BlockPos pos, BlockState blockState) {
        super(PelnevioMachineBlockEntities.WATER_TANK.get(), pos, blockState);
    }

    @Override
    public int capacity() {
        return CAPACITY;
    }

    @Override
    public int storedUnits() {
        return waterUnits;
    }

    /**
     * Clamps to 0..CAPACITY, e.g. 150 becomes 100 and -5 becomes 0; an unchanged value returns
     * before marking dirty or syncing.
     */
    public void setStoredUnits(int units) {
        var clamped = clampUnits(units);
        if (waterUnits == clamped) {
            return;
        }

        waterUnits = clamped;
        setChangedAndSync();
    }

    @Override
    public int addWater(int units) {
        if (units <= 0) {
            return 0;
        }

        // Returns the amount actually taken, at most the free room reported by
        // availableCapacity(); non-positive requests take nothing.
        var accepted = Math.min(units, availableCapacity());
        if (accepted > 0) {
            setStoredUnits(waterUnits + accepted);
        }

        return accepted;
    }

    @Override
    public int removeWater(int units) {
        if (units <= 0) {
            return 0;
        }

        // Removes no more than is stored, e.g. asking for 50 from 20 removes and returns 20.
        var removed = Math.min(units, waterUnits);
        if (removed > 0) {
            setStoredUnits(waterUnits - removed);
        }

        return removed;
    }

    /**
     * Captures position and counts at call time; later changes to the tank do not alter it.
     */
    public WaterTankSnapshot snapshot() {
        return new WaterTankSnapshot(worldPosition, waterUnits, CAPACITY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(WATER_UNITS_KEY, waterUnits);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key reads as 0, and out-of-range saved values are clamped; syncVisualLevel
        // returns early if the entity has no level yet.
        waterUnits = clampUnits(input.getIntOr(WATER_UNITS_KEY, 0));
        syncVisualState();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt(WATER_UNITS_KEY, waterUnits);
        return tag;
    }

    private void setChangedAndSync() {
        setChanged();
        syncVisualState();

        Level tankLevel = getLevel();
        if (tankLevel != null && !tankLevel.isClientSide()) {
            BlockState state = getBlockState();
            // Passing the same state as old and new asks the level to resend this entity's data to
            // clients without changing the block.
            tankLevel.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    private void syncVisualState() {
        WaterTankBlock.syncVisualLevel(getLevel(), worldPosition, waterUnits);
    }

    private static int clampUnits(int units) {
        return Math.max(0, Math.min(CAPACITY, units));
    }

    public record WaterTankSnapshot(BlockPos position, int storedUnits, int capacity) {
        public int availableCapacity() {
            return capacity - storedUnits;
        }
    }
}
