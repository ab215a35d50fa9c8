/*
 * Handles player use of the water processor block: on the server, an ice chunk in hand becomes
 * water units added to the nearest linked tank that has room, and the player is told the outcome.
 * Both use handlers funnel into process, which checks ice, then power, then tank capacity, and
 * builds a ProcessingResult. Once a processor entity is found, every result passes through record,
 * which stores it on the WaterProcessorBlockEntity and sets the block's LED colour chosen by
 * ledStatus. The result then drives the message and the feedback cue sent to the player.
 */
package com.pelnevio.machine;

import com.pelnevio.content.PelnevioItems;
import com.pelnevio.content.PelnevioLedProperties;
import com.pelnevio.content.PelnevioLedStatus;
import com.pelnevio.life.LifeSupportCoverage;
import com.pelnevio.machine.WaterProcessorBlockEntity.WaterProcessorStatus;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

public final class WaterProcessorBlock extends BaseEntityBlock {
    public static final MapCodec<WaterProcessorBlock> CODEC = simpleCodec(WaterProcessorBlock::new);
    /**
     * Units offered to the tank per ice chunk; the tank may accept fewer, and any positive
     * acceptance still consumes the chunk.
     */
    public static final int WATER_UNITS_PER_ICE_CHUNK = 4;

    public WaterProcessorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start with a yellow LED until their first interaction records a status.
        registerDefaultState(stateDefinition.any().setValue(PelnevioLedProperties.LED_STATUS, PelnevioLedStatus.YELLOW));
    }

    @Override
    public MapCodec<WaterProcessorBlock> codec() {
        return CODEC;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WaterProcessorBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PelnevioLedProperties.LED_STATUS);
    }

    @Override
    protected InteractionResult useItemOn(
        ItemStack stack,
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hitResult
    ) {
        // All processing runs on the server; the client only returns SUCCESS so the interaction
        // counts as handled.
        if (level instanceof ServerLevel serverLevel) {
            // When the machine is inactive in this dimension the rules helper deals with the
            // interaction itself, so nothing is processed or recorded here.
            if (MachineDimensionRules.handleInactiveInteraction(serverLevel, pos, player)) {
                return InteractionResult.SUCCESS;
            }

            // Creative players (instabuild) keep their ice; see the shrink step in process.
            ProcessingResult result = process(serverLevel, pos, stack, player.getAbilities().instabuild);
            if (result.successful()) {
                MarsPresentationFeedback.waterProcessed(serverLevel, pos);
            }
            sendStatus(player, result);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        BlockHitResult hitResult
    ) {
        if (level instanceof ServerLevel serverLevel) {
            if (MachineDimensionRules.handleInactiveInteraction(serverLevel, pos, player)) {
                return InteractionResult.SUCCESS;
            }

            // With no item, process sees an empty stack and reports MISSING_ICE, which then works
            // as a readout of power and tank state.
            ProcessingResult result = process(serverLevel, pos, ItemStack.EMPTY, player.getAbilities().instabuild);
            if (result.successful()) {
                MarsPresentationFeedback.waterProcessed(serverLevel, pos);
            }
            sendStatus(player, result);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Public entry point that applies the dimension check and the normal power coverage lookup.
     */
    public static ProcessingResult process(ServerLevel level, BlockPos pos, ItemStack stack, boolean creative) {
        return process(level, pos, stack, creative, true);
    }

    /**
     * Test variant that skips the dimension check and uses the test coverage lookup, so it can run
     * outside the Mars dimension.
     */
    static ProcessingResult processForTest(ServerLevel level, BlockPos pos, ItemStack stack, boolean creative) {
        return process(level, pos, stack, creative, false);
    }

    private static ProcessingResult process(
        ServerLevel level,
        BlockPos pos,
        ItemStack stack,
        boolean creative,
        boolean requireMarsDimension
    ) {
        // Without a processor entity at pos there is nothing to record on, so the BLOCKED result
        // below is returned unrecorded.
        if (level.getBlockEntity(pos) instanceof WaterProcessorBlockEntity processor) {
            // Outside Mars the machine reports MISSING_POWER with powered false, which ledStatus
            // turns red.
            if (requireMarsDimension && MachineDimensionRules.isInactiveOutsideMars(level)) {
                return record(processor, new ProcessingResult(WaterProcessorStatus.MISSING_POWER, false, Optional.empty(), 0, false));
            }
            return process(level, pos, processor, stack, creative, requireMarsDimension);
        }
        return new ProcessingResult(WaterProcessorStatus.BLOCKED, false, Optional.empty(), 0, false);
    }

    private static ProcessingResult process(
        ServerLevel level,
        BlockPos pos,
        WaterProcessorBlockEntity processor,
        ItemStack stack,
        boolean creative,
        boolean requireMarsDimension
    ) {
        // Power and tank are looked up before the ice check so that even a MISSING_ICE result can
        // report both.
        LifeSupportCoverage.CoverageResult power = requireMarsDimension
            ? LifeSupportCoverage.poweredHabitatCoreCoverage(level, pos)
            : LifeSupportCoverage.poweredHabitatCoreCoverageForTest(level, pos);
        // Tanks with at least one free unit qualify, so a tank can be chosen even when it cannot
        // hold a full chunk's worth.
        Optional<WaterTankBlockEntity> tank = WaterTankAccess.nearestTankWithCapacity(level, pos, 1);
        Optional<WaterTankBlockEntity.WaterTankSnapshot> tankSnapshot = tank.map(WaterTankBlockEntity::snapshot);
        boolean hasIceChunk = stack.is(PelnevioItems.ICE_CHUNK.get()) && !stack.isEmpty();
        // Checks run in a fixed order: ice, then power, then capacity. For example, an unpowered
        // processor with no ice reports MISSING_ICE, not MISSING_POWER.
        if (!hasIceChunk) {
            return record(processor, new ProcessingResult(WaterProcessorStatus.MISSING_ICE, power.covered(), tankSnapshot, 0, false));
        }
        if (!power.covered()) {
            return record(processor, new ProcessingResult(WaterProcessorStatus.MISSING_POWER, false, tankSnapshot, 0, false));
        }
        if (tank.isEmpty()) {
            // powered is true here because the power check above passed.
            return record(processor, new ProcessingResult(WaterProcessorStatus.MISSING_CAPACITY, true, Optional.empty(), 0, false));
        }

        WaterTankBlockEntity selectedTank = tank.orElseThrow();
        // addWater returns the units the tank actually took; the snapshots below are taken after
        // this call, so they show the new level.
        int acceptedUnits = selectedTank.addWater(WATER_UNITS_PER_ICE_CHUNK);
        // A tank that had room at lookup but accepts nothing ends as BLOCKED, and the ice is kept.
        if (acceptedUnits <= 0) {
            return record(processor, new ProcessingResult(WaterProcessorStatus.BLOCKED, true, Optional.of(selectedTank.snapshot()), 0, false));
        }

        // Ice is removed only after water was accepted, and never in creative mode; consumedIce
        // mirrors this.
        if (!creative) {
            stack.shrink(1);
        }
        return record(processor, new ProcessingResult(WaterProcessorStatus.PROCESSED, true, Optional.of(selectedTank.snapshot()), acceptedUnits, !creative));
    }

    /**
     * Stores the result on the entity and updates the LED in one call, then returns the same
     * result so callers can return it directly.
     */
    private static ProcessingResult record(WaterProcessorBlockEntity processor, ProcessingResult result) {
        processor.recordStatus(result.status(), result.acceptedUnits(), result.tank().orElse(null), ledStatus(result));
        return result;
    }

    /**
     * Precedence: PROCESSED is blue, then any unpowered result is red, then a missing tank,
     * MISSING_CAPACITY or BLOCKED is yellow, and anything else is green. For example, MISSING_ICE
     * with power and a tank gives green, while MISSING_POWER always has powered false and gives
     * red.
     */
    static PelnevioLedStatus ledStatus(ProcessingResult result) {
        if (result.status() == WaterProcessorStatus.PROCESSED) {
            return PelnevioLedStatus.BLUE;
        }
        if (!result.powered()) {
            return PelnevioLedStatus.RED;
        }
        if (result.tank().isEmpty() || result.status() == WaterProcessorStatus.MISSING_CAPACITY || result.status() == WaterProcessorStatus.BLOCKED) {
            return PelnevioLedStatus.YELLOW;
        }
        return PelnevioLedStatus.GREEN;
    }

    /**
     * Server players get the message plus a cue through the presentation helper; any other player
     * gets only the overlay text.
     */
    private static void sendStatus(Player player, ProcessingResult result) {
        if (player instanceof ServerPlayer serverPlayer) {
            MarsPresentationFeedback.status(serverPlayer, statusMessage(result), statusCue(result));
            return;
        }

        player.sendOverlayMessage(statusMessage(result));
    }

    /**
     * The switch has no default, so a new WaterProcessorStatus constant must be added here and in
     * statusMessage, or compilation fails.
     */
    private static MarsPresentationFeedback.StatusCue statusCue(ProcessingResult result) {
        return switch (result.status()) {
            case PROCESSED -> MarsPresentationFeedback.StatusCue.MACHINE;
            case READY -> MarsPresentationFeedback.StatusCue.INFO;
            case MISSING_ICE, MISSING_POWER, MISSING_CAPACITY, BLOCKED -> MarsPresentationFeedback.StatusCue.WARNING;
        };
    }

    /**
     * Only PROCESSED, READY and MISSING_ICE pass arguments; the other statuses map to fixed
     * translation keys.
     */
    private static Component statusMessage(ProcessingResult result) {
        return switch (result.status()) {
            case PROCESSED -> Component.translatable(
                "message.pelnevio.water_processor.processed",
                result.acceptedUnits(),
                tankDescription(result.tank())
            );
            case READY -> Component.translatable(
                "message.pelnevio.water_processor.ready",
                powerDescription(result.powered()),
                tankDescription(result.tank())
            );
            case MISSING_ICE -> Component.translatable(
                "message.pelnevio.water_processor.missing_ice",
                powerDescription(result.powered()),
                tankDescription(result.tank())
            );
            case MISSING_POWER -> Component.translatable("message.pelnevio.water_processor.missing_power");
            case MISSING_CAPACITY -> Component.translatable("message.pelnevio.water_processor.missing_capacity");
            case BLOCKED -> Component.translatable("message.pelnevio.water_processor.blocked");
        };
    }

    private static Component powerDescription(boolean powered) {
        return Component.translatable(powered ? "message.pelnevio.machine.power.powered" : "message.pelnevio.machine.power.unpowered");
    }

    /**
     * Formats the tank as stored and capacity units, or as a no-capacity message when no tank was
     * found.
     */
    private static Component tankDescription(Optional<WaterTankBlockEntity.WaterTankSnapshot> tank) {
        return tank
            .map(snapshot -> Component.translatable(
                "message.pelnevio.machine.tank.units",
                snapshot.storedUnits(),
                snapshot.capacity()
            ))
            .orElseGet(() -> Component.translatable("message.pelnevio.machine.tank.no_capacity"));
    }

    /**
     * Outcome of one processing attempt; tank holds the WaterTankSnapshot taken by process, and
     * consumedIce is true only when a non-creative stack was shrunk.
     */
    public record ProcessingResult(
        WaterProcessorStatus status,
        boolean powered,
        Optional<WaterTankBlockEntity.WaterTankSnapshot> tank,
        int acceptedUnits,
        boolean consumedIce
    ) {
        /**
         * Turns a null tank into an empty Optional and clamps negative accepted units to zero, so
         * readers need no null or sign checks.
         */
        public ProcessingResult {
            tank = tank == null ? Optional.empty() : tank;
            acceptedUnits = Math.max(0, acceptedUnits);
        }

        public boolean successful() {
            return status == WaterProcessorStatus.PROCESSED;
        }
    }
}
