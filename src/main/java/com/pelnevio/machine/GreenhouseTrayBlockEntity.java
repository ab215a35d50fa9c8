/*
 * Holds the growth state of one greenhouse tray and moves it through empty, planted, growing,
 * ready and error states. plant starts a crop, advanceOneStep adds growth while support and water
 * are present, and harvest or an automatic output spawn clears the tray back to empty;
 * refreshSupportStatus recomputes only the status. Each change goes through setChangedAndSync,
 * which marks the entity for saving, pushes a visual growth value to the tray block and sends a
 * block update so clients receive getUpdateTag's copy of the four fields. loadAdditional repairs
 * stored values so a loaded unplanted tray is zeroed and a full-grown one reads as READY.
 */
package com.pelnevio.machine;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class GreenhouseTrayBlockEntity extends BlockEntity {
    /**
     * With 25 growth per successful step and a cap of 100, a crop needs four steps (0, 25, 50, 75,
     * 100) and has consumed 4 water by the time it is full.
     */
    public static final int GROWTH_MAX = 100;
    public static final int GROWTH_PER_INTERVAL = 25;
    public static final int WATER_PER_STEP = 1;
    /**
     * Number of greens reported by a successful harvest; it does not depend on growth or water.
     */
    public static final int HARVEST_COUNT = 2;
    public static final float SEED_CULTURE_RETURN_CHANCE = 0.5F;
    public static final int GROWTH_INTERVAL_TICKS = 200;

    /**
     * Keys shared by saveAdditional, loadAdditional and getUpdateTag, so saved data and client
     * updates use the same layout.
     */
    private static final String PLANTED_KEY = "planted";
    private static final String GROWTH_KEY = "growth";
    private static final String WATER_CONSUMED_KEY = "water_consumed";
    private static final String STATUS_KEY = "status";

    /**
     * planted gates all growth; growth stays in 0..GROWTH_MAX because advanceOneStep caps it with
     * Math.min and loading clamps it.
     */
    private boolean planted;
    private int growth;
    private int waterConsumed;
    private GreenhouseTrayStatus status = GreenhouseTrayStatus.EMPTY;

    public GreenhouseTrayBlockEntity(BlockPos pos, BlockState blockState) {
        super(PelnevioMachineBlockEntities.GREENHOUSE_TRAY.get(), pos, blockState);
    }

    /**
     * Copies the four fields into a record that is passed to the tray block for its visual growth
     * value.
     */
    public GreenhouseTraySnapshot snapshot() {
        return new GreenhouseTraySnapshot(planted, growth, waterConsumed, status);
    }

    /**
     * Starts a crop only on an empty tray; a second call returns false and changes nothing, so
     * planting again cannot reset progress.
     */
    public boolean plant() {
        if (planted) {
            return false;
        }
        planted = true;
        growth = 0;
        waterConsumed = 0;
        status = GreenhouseTrayStatus.PLANTED;
        setChangedAndSync();
        return true;
    }

    public boolean readyToHarvest() {
        return planted && growth >= GROWTH_MAX;
    }

    /**
     * Returns notReady without touching state unless the crop is full grown; on success the tray
     * is cleared first, then HARVEST_COUNT greens are reported with returnSeedCulture passed
     * through as given.
     */
    public HarvestResult harvest(boolean returnSeedCulture) {
        if (!readyToHarvest()) {
            return HarvestResult.notReady();
        }

        reset();
        return new HarvestResult(true, HARVEST_COUNT, returnSeedCulture);
    }

    /**
     * Checks run in the order empty, ready, blocked, so a full-grown tray stays READY even without
     * support or water and consumes nothing more. Example: growth 75 with support and water
     * becomes min(100, 100) = 100; with harvestOutputSpawned the tray resets and the result
     * reports previousGrowth 75 and growth 0, otherwise it stays READY with outputBlocked set.
     */
    public GrowthResult advanceOneStep(boolean supported, boolean waterAvailable, boolean harvestOutputSpawned) {
        if (!planted) {
            recordStatus(GreenhouseTrayStatus.EMPTY);
            return GrowthResult.empty();
        }
        if (readyToHarvest()) {
            recordStatus(GreenhouseTrayStatus.READY);
            return GrowthResult.ready(growth);
        }
        if (!supported || !waterAvailable) {
            recordStatus(GreenhouseTrayStatus.ERROR);
            return GrowthResult.blocked(growth);
        }

        // Captured before the increment so the result can report both the before and after values.
        int previousGrowth = growth;
        // The cap absorbs overshoot when growth is not a multiple of 25, e.g. a loaded value of 90
        // plus 25 becomes 100.
        growth = Math.min(GROWTH_MAX, growth + GROWTH_PER_INTERVAL);
        waterConsumed += WATER_PER_STEP;

        if (growth >= GROWTH_MAX) {
            if (harvestOutputSpawned) {
                // reset already saves and syncs, so this path needs no further setChangedAndSync.
                reset();
                return GrowthResult.harvestSpawned(previousGrowth);
            }

            // Set directly rather than through recordStatus because growth and water changed too
            // and must be saved and synced regardless.
            status = GreenhouseTrayStatus.READY;
            setChangedAndSync();
            return GrowthResult.outputBlocked(previousGrowth, growth);
        }

        status = GreenhouseTrayStatus.GROWING;
        setChangedAndSync();
        return GrowthResult.grew(previousGrowth, growth);
    }

    /**
     * Skipping an unchanged status avoids marking the chunk dirty and sending a client update on
     * every refresh.
     */
    public void recordStatus(GreenhouseTrayStatus nextStatus) {
        if (status == nextStatus) {
            return;
        }
        status = nextStatus;
        setChangedAndSync();
    }

    /**
     * Uses the same precedence as advanceOneStep but never changes growth or water, so the status
     * can be updated between growth intervals.
     */
    public void refreshSupportStatus(boolean supported, boolean waterAvailable) {
        if (!planted) {
            recordStatus(GreenhouseTrayStatus.EMPTY);
            return;
        }
        if (readyToHarvest()) {
            recordStatus(GreenhouseTrayStatus.READY);
            return;
        }
        if (!supported || !waterAvailable) {
            recordStatus(GreenhouseTrayStatus.ERROR);
            return;
        }
        recordStatus(growth > 0 ? GreenhouseTrayStatus.GROWING : GreenhouseTrayStatus.PLANTED);
    }

    private void reset() {
        planted = false;
        growth = 0;
        waterConsumed = 0;
        status = GreenhouseTrayStatus.EMPTY;
        setChangedAndSync();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean(PLANTED_KEY, planted);
        output.putInt(GROWTH_KEY, growth);
        output.putInt(WATER_CONSUMED_KEY, waterConsumed);
        output.putString(STATUS_KEY, status.serializedName());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        planted = input.getBooleanOr(PLANTED_KEY, false);
        growth = clampGrowth(input.getIntOr(GROWTH_KEY, 0));
        waterConsumed = Math.max(0, input.getIntOr(WATER_CONSUMED_KEY, 0));
        status = GreenhouseTrayStatus.fromSerializedName(input.getStringOr(STATUS_KEY,
                planted ? GreenhouseTrayStatus.PLANTED.serializedName() : GreenhouseTrayStatus.EMPTY.serializedName()));

        // Repairs stored combinations the other methods cannot produce: leftover growth on an
        // unplanted tray, or full growth saved under a status other than READY.
        if (!planted) {
            growth = 0;
            waterConsumed = 0;
            status = GreenhouseTrayStatus.EMPTY;
        } else if (growth >= GROWTH_MAX && status != GreenhouseTrayStatus.READY) {
            status = GreenhouseTrayStatus.READY;
        }
        // Only the visual is refreshed here, with no setChanged or block update, so loading does
        // not mark the entity dirty.
        syncVisualState();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putBoolean(PLANTED_KEY, planted);
        tag.putInt(GROWTH_KEY, growth);
        tag.putInt(WATER_CONSUMED_KEY, waterConsumed);
        tag.putString(STATUS_KEY, status.serializedName());
        return tag;
    }

    private void setChangedAndSync() {
        setChanged();
        syncVisualState();
        Level trayLevel = getLevel();
        // Block updates go out only from the server; old and new state are the same because only
        // block entity data changed.
        if (trayLevel != null && !trayLevel.isClientSide()) {
            BlockState state = getBlockState();
            trayLevel.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    private void syncVisualState() {
        GreenhouseTrayBlock.syncVisualGrowth(getLevel(), worldPosition, snapshot());
    }

    /**
     * Keeps a value in 0..100, e.g. 150 becomes 100 and -5 becomes 0.
     */
    private static int clampGrowth(int value) {
        return Math.max(0, Math.min(GROWTH_MAX, value));
    }

    public enum GreenhouseTrayStatus {
        EMPTY,
        PLANTED,
        GROWING,
        READY,
        ERROR;

        /**
         * Locale.ROOT keeps the lowercase form independent of the default locale, e.g. READY
         * becomes ready.
         */
        public String serializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Linear search over the five values; no match, including a null name, yields EMPTY.
         */
        static GreenhouseTrayStatus fromSerializedName(String name) {
            for (GreenhouseTrayStatus status : values()) {
                if (status.serializedName().equals(name)) {
                    return status;
                }
            }
            return EMPTY;
        }
    }

    public record GreenhouseTraySnapshot(
            boolean planted,
            int growth,
            int waterConsumed,
            GreenhouseTrayStatus status
    ) {
        public boolean readyToHarvest() {
            return planted && growth >= GROWTH_MAX;
        }
    }

    public record HarvestResult(boolean harvested, int greens, boolean returnedSeedCulture) {
        static HarvestResult notReady() {
            return new HarvestResult(false, 0, false);
        }
    }

    /**
     * changed and consumedWater are true only for grew, harvestSpawned and outputBlocked, the
     * outcomes where growth advanced; status is the status the tray is left in.
     */
    public record GrowthResult(
            boolean changed,
            boolean consumedWater,
            boolean harvestSpawned,
            boolean outputBlocked,
            int previousGrowth,
            int growth,
            GreenhouseTrayStatus status
    ) {
        static GrowthResult empty() {
            return new GrowthResult(false, false, false, false, 0, 0, GreenhouseTrayStatus.EMPTY);
        }

        static GrowthResult ready(int growth) {
            return new GrowthResult(false, false, false, false, growth, growth, GreenhouseTrayStatus.READY);
        }

        static GrowthResult blocked(int growth) {
            return new GrowthResult(false, false, false, false, growth, growth, GreenhouseTrayStatus.ERROR);
        }

        static GrowthResult grew(int previousGrowth, int growth) {
            return new GrowthResult(true, true, false, false, previousGrowth, growth, GreenhouseTrayStatus.GROWING);
        }

        static GrowthResult harvestSpawned(int previousGrowth) {
            return new GrowthResult(true, true, true, false, previousGrowth, 0, GreenhouseTrayStatus.EMPTY);
        }

        static GrowthResult outputBlocked(int previousGrowth, int growth) {
            return new GrowthResult(true, true, false, true, previousGrowth, growth, GreenhouseTrayStatus.READY);
        }
    }
}
