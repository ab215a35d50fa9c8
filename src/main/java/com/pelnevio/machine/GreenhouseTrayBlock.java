/*
 * Greenhouse tray block: it maps the tray entity's state onto a 0–4 GROWTH display property and
 * handles player planting, harvesting and status messages. It also performs the automated growth
 * step that lamp refreshes call. That step checks support and planted state, draws water from the
 * nearest tank holding enough, and spawns the harvest into the air above the tray when the step
 * reaches the growth maximum. It then passes those outcomes to the tray entity's advanceOneStep.
 * Whether seed culture comes back is a random roll against SEED_CULTURE_RETURN_CHANCE unless the
 * caller fixes it.
 */
package com.pelnevio.machine;

import com.pelnevio.content.PelnevioItems;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Crop bed that advances only when sealed, powered, planted, watered, and lamp-supported.
 */
public final class GreenhouseTrayBlock extends BaseEntityBlock {
    public static final MapCodec<GreenhouseTrayBlock> CODEC = simpleCodec(GreenhouseTrayBlock::new);
    /**
     * A display code rather than progress: 0 empty, 1 planted and idle, 2 growing, 3 ready, 4
     * error, as produced by visualGrowth.
     */
    public static final IntegerProperty GROWTH = IntegerProperty.create("growth", 0, 4);

    public GreenhouseTrayBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(GROWTH, 0));
    }

    @Override
    public MapCodec<GreenhouseTrayBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GreenhouseTrayBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(GROWTH);
    }

    /**
     * Checks run in order, so ready wins over error. Example: planted with growth 0 and status
     * PLANTED gives 1, while growth 0 with status GROWING gives 2.
     */
    public static int visualGrowth(GreenhouseTrayBlockEntity.GreenhouseTraySnapshot snapshot) {
        if (!snapshot.planted()) {
            return 0;
        }
        if (snapshot.readyToHarvest()) {
            return 3;
        }
        if (snapshot.status() == GreenhouseTrayBlockEntity.GreenhouseTrayStatus.ERROR) {
            return 4;
        }
        return snapshot.growth() <= 0 && snapshot.status() != GreenhouseTrayBlockEntity.GreenhouseTrayStatus.GROWING
                ? 1
                : 2;
    }

    /**
     * Ready trays emit light 3 and error trays light 2; states from other blocks without GROWTH
     * give 0.
     */
    public static int visualLightLevel(BlockState state) {
        if (!state.hasProperty(GROWTH)) {
            return 0;
        }
        return switch (state.getValue(GROWTH)) {
            case 3 -> 3;
            case 4 -> 2;
            default -> 0;
        };
    }

    /**
     * Server only, and writes the block only when the display value changes, which avoids a block
     * update with UPDATE_ALL on every refresh.
     */
    static void syncVisualGrowth(
            Level level,
            BlockPos pos,
            GreenhouseTrayBlockEntity.GreenhouseTraySnapshot snapshot
    ) {
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(GROWTH)) {
            return;
        }
        int nextGrowth = visualGrowth(snapshot);
        if (state.getValue(GROWTH) != nextGrowth) {
            level.setBlock(pos, state.setValue(GROWTH, nextGrowth), Block.UPDATE_ALL);
        }
    }

    /**
     * Reports SUCCESS on both sides; the actual work happens only on the server, after the
     * inactive-dimension handler has had a chance to consume the click.
     */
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
        if (level instanceof ServerLevel serverLevel
                && serverLevel.getBlockEntity(pos) instanceof GreenhouseTrayBlockEntity tray) {
            if (MachineDimensionRules.handleInactiveInteraction(serverLevel, pos, player)) {
                return InteractionResult.SUCCESS;
            }
            interact(serverLevel, pos, tray, stack, player);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Routes through the same interaction logic with an empty stack, so this path can only harvest
     * or show status.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level instanceof ServerLevel serverLevel
                && serverLevel.getBlockEntity(pos) instanceof GreenhouseTrayBlockEntity tray) {
            if (MachineDimensionRules.handleInactiveInteraction(serverLevel, pos, player)) {
                return InteractionResult.SUCCESS;
            }
            interact(serverLevel, pos, tray, ItemStack.EMPTY, player);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * One automated growth step, drawing one unit of water from the nearest tank. Whether a seed culture
     * is returned with the harvest is rolled randomly.
     */
    public static GreenhouseTrayBlockEntity.GrowthResult advanceGrowth(
            ServerLevel level,
            BlockPos trayPos,
            BlockPos waterOrigin,
            boolean supported
    ) {
        return advanceGrowth(level, trayPos, waterOrigin, supported, shouldReturnSeedCulture(level));
    }

    /**
     * Overload with an explicit seed-culture decision, so a caller can make the outcome
     * deterministic.
     */
    public static GreenhouseTrayBlockEntity.GrowthResult advanceGrowth(
            ServerLevel level,
            BlockPos trayPos,
            BlockPos waterOrigin,
            boolean supported,
            boolean returnSeedCulture
    ) {
        // Without a tray entity nothing changes and an empty result is returned.
        if (!(level.getBlockEntity(trayPos) instanceof GreenhouseTrayBlockEntity tray)) {
            return GreenhouseTrayBlockEntity.GrowthResult.empty();
        }
        // Each early return passes the support flag first, and reports water use and harvest
        // output as false.
        if (!supported) {
            return tray.advanceOneStep(false, false, false);
        }

        GreenhouseTrayBlockEntity.GreenhouseTraySnapshot before = tray.snapshot();
        // Unplanted or ready trays draw no water.
        if (!before.planted()) {
            return tray.advanceOneStep(true, false, false);
        }
        if (before.readyToHarvest()) {
            return tray.advanceOneStep(true, false, false);
        }

        // The tank must hold at least WATER_PER_STEP units.
        java.util.Optional<WaterTankBlockEntity> tank = WaterTankAccess.nearestTankWithWater(
                level,
                waterOrigin,
                GreenhouseTrayBlockEntity.WATER_PER_STEP
        );
        if (tank.isEmpty()) {
            return tray.advanceOneStep(true, false, false);
        }
        // Any positive amount removed counts as watered, even if it is less than WATER_PER_STEP.
        int consumedWater = tank.get().removeWater(GreenhouseTrayBlockEntity.WATER_PER_STEP);
        if (consumedWater <= 0) {
            return tray.advanceOneStep(true, false, false);
        }

        boolean harvestSpawned = false;
        // Harvest items are spawned before the entity advances, and only when this step would
        // reach GROWTH_MAX; the entity learns through the last flag whether they actually
        // appeared.
        if (before.growth() + GreenhouseTrayBlockEntity.GROWTH_PER_INTERVAL >= GreenhouseTrayBlockEntity.GROWTH_MAX) {
            harvestSpawned = trySpawnHarvestAbove(level, trayPos, returnSeedCulture);
        }

        return tray.advanceOneStep(
                true,
                true,
                harvestSpawned
        );
    }

    /**
     * Harvests the tray directly, without any player interaction.
     */
    public static GreenhouseTrayBlockEntity.HarvestResult harvest(
            GreenhouseTrayBlockEntity tray,
            boolean returnSeedCulture
    ) {
        return tray.harvest(returnSeedCulture);
    }

    /**
     * Planting needs an unplanted tray and a seed culture in hand, and creative players keep their
     * stack.
     */
    private static void interact(ServerLevel level, BlockPos pos, GreenhouseTrayBlockEntity tray, ItemStack stack, Player player) {
        if (!tray.snapshot().planted() && stack.is(PelnevioItems.SEED_CULTURE.get()) && !stack.isEmpty()) {
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            tray.plant();
            MarsPresentationFeedback.greenhousePlanted(level, pos);
            sendStatus(
                    player,
                    Component.translatable("message.pelnevio.greenhouse_tray.planted"),
                    MarsPresentationFeedback.StatusCue.MACHINE
            );
            return;
        }

        // A harvest that reports nothing harvested falls through to the status message below.
        if (tray.readyToHarvest()) {
            GreenhouseTrayBlockEntity.HarvestResult result = tray.harvest(shouldReturnSeedCulture(level));
            if (result.harvested()) {
                giveOrDrop(player, new ItemStack(PelnevioItems.GREENHOUSE_GREENS.get(), result.greens()));
                if (result.returnedSeedCulture()) {
                    giveOrDrop(player, new ItemStack(PelnevioItems.SEED_CULTURE.get()));
                }
                MarsPresentationFeedback.greenhouseHarvested(level, pos);
                sendStatus(
                        player,
                        Component.translatable(result.returnedSeedCulture()
                                ? "message.pelnevio.greenhouse_tray.harvested_seed"
                                : "message.pelnevio.greenhouse_tray.harvested_replant"),
                        MarsPresentationFeedback.StatusCue.SUCCESS
                );
                return;
            }
        }

        GreenhouseTrayBlockEntity.GreenhouseTraySnapshot snapshot = tray.snapshot();
        sendStatus(player, statusMessage(snapshot), statusCue(snapshot));
    }

    /**
     * The output space must be air. Seed culture is only attempted after the greens entity was
     * added, and the return value reflects only the greens.
     */
    private static boolean trySpawnHarvestAbove(ServerLevel level, BlockPos trayPos, boolean returnSeedCulture) {
        BlockPos outputPos = trayPos.above();
        if (!level.getBlockState(outputPos).isAir()) {
            return false;
        }
        boolean spawnedGreens = spawnItem(
                level,
                outputPos,
                new ItemStack(PelnevioItems.GREENHOUSE_GREENS.get(), GreenhouseTrayBlockEntity.HARVEST_COUNT),
                0.15
        );
        if (returnSeedCulture && spawnedGreens) {
            spawnItem(level, outputPos, new ItemStack(PelnevioItems.SEED_CULTURE.get()), 0.35);
        }
        return spawnedGreens;
    }

    /**
     * Spawns centered on the block with no velocity; the two offsets, 0.15 for greens and 0.35 for
     * seed culture, keep the items apart.
     */
    private static boolean spawnItem(ServerLevel level, BlockPos pos, ItemStack stack, double yOffset) {
        return level.addFreshEntity(new ItemEntity(
                level,
                pos.getX() + 0.5,
                pos.getY() + yOffset,
                pos.getZ() + 0.5,
                stack,
                0.0,
                0.0,
                0.0
        ));
    }

    /**
     * Whatever the inventory could not take is dropped at the player.
     */
    private static void giveOrDrop(Player player, ItemStack stack) {
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
    }

    private static boolean shouldReturnSeedCulture(ServerLevel level) {
        return level.getRandom().nextFloat() < GreenhouseTrayBlockEntity.SEED_CULTURE_RETURN_CHANCE;
    }

    private static Component statusMessage(GreenhouseTrayBlockEntity.GreenhouseTraySnapshot snapshot) {
        if (!snapshot.planted()) {
            return Component.translatable("message.pelnevio.greenhouse_tray.empty");
        }
        if (snapshot.readyToHarvest()) {
            return Component.translatable("message.pelnevio.greenhouse_tray.ready");
        }
        // Integer percentage rounded down; if GROWTH_MAX were 3, a growth of 1 would show as
        // floorDiv(100, 3) = 33.
        int progress = Math.floorDiv(snapshot.growth() * 100, GreenhouseTrayBlockEntity.GROWTH_MAX);
        return switch (snapshot.status()) {
            case EMPTY -> Component.translatable("message.pelnevio.greenhouse_tray.empty");
            case PLANTED -> Component.translatable("message.pelnevio.greenhouse_tray.status.planted");
            case GROWING -> Component.translatable("message.pelnevio.greenhouse_tray.status.growing", progress);
            case READY -> Component.translatable("message.pelnevio.greenhouse_tray.ready");
            case ERROR -> Component.translatable("message.pelnevio.greenhouse_tray.status.error", progress);
        };
    }

    /**
     * Unplanted and ready trays are decided before the status switch, as in statusMessage.
     */
    private static MarsPresentationFeedback.StatusCue statusCue(GreenhouseTrayBlockEntity.GreenhouseTraySnapshot snapshot) {
        if (!snapshot.planted()) {
            return MarsPresentationFeedback.StatusCue.INFO;
        }
        if (snapshot.readyToHarvest()) {
            return MarsPresentationFeedback.StatusCue.SUCCESS;
        }
        return switch (snapshot.status()) {
            case ERROR -> MarsPresentationFeedback.StatusCue.WARNING;
            case GROWING -> MarsPresentationFeedback.StatusCue.MACHINE;
            case EMPTY, PLANTED, READY -> MarsPresentationFeedback.StatusCue.INFO;
        };
    }

    /**
     * Server players get the styled feedback cue, and any other player gets a plain overlay
     * message.
     */
    private static void sendStatus(Player player, Component message, MarsPresentationFeedback.StatusCue cue) {
        if (player instanceof ServerPlayer serverPlayer) {
            MarsPresentationFeedback.status(serverPlayer, message, cue);
        } else {
            player.sendOverlayMessage(message);
        }
    }
}
