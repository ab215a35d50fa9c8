/*
 * Greenhouse lamp block that owns a GreenhouseLampBlockEntity, ticks it only on the server and
 * exposes an LED status property. Any right-click, with or without an item, becomes a status
 * inspection. The inspection first lets MachineDimensionRules handle an inactive machine.
 * Otherwise it reruns GreenhouseSupport.refreshLamp and shows the result as a translated message
 * with a matching cue. ledStatus maps a lamp status to the LED colour that the block entity writes
 * into the block state.
 */
package com.pelnevio.machine;

import com.pelnevio.content.PelnevioLedProperties;
import com.pelnevio.content.PelnevioLedStatus;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.pelnevio.registry.PelnevioMachineBlockEntities;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

public final class GreenhouseLampBlock extends BaseEntityBlock {
    /**
     * Codec built by simpleCodec from the block properties alone, as the block has no other
     * constructor data.
     */
    public static final MapCodec<GreenhouseLampBlock> CODEC = simpleCodec(GreenhouseLampBlock::new);

    public GreenhouseLampBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The LED starts RED, matching the entity's initial MISSING_POWER status, until the first
        // support refresh sets it.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(PelnevioLedProperties.LED_STATUS, PelnevioLedStatus.RED));
    }

    @Override
    public MapCodec<GreenhouseLampBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GreenhouseLampBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PelnevioLedProperties.LED_STATUS);
    }

    /**
     * Returns null on the client so nothing ticks there. createTickerHelper yields a ticker only
     * when the requested type is the registered GREENHOUSE_LAMP type.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> blockEntityType
    ) {
        if (level.isClientSide()) {
            return null;
        }
        return createTickerHelper(
                blockEntityType,
                PelnevioMachineBlockEntities.GREENHOUSE_LAMP.get(),
                (tickLevel, tickPos, tickState, lamp) ->
                        GreenhouseLampBlockEntity.serverTick(tickLevel, tickPos, tickState, lamp)
        );
    }

    /**
     * A held item is treated exactly like an empty hand: the stack is ignored and the lamp is only
     * inspected.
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
        return inspect(level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        return inspect(level, pos, player);
    }

    /**
     * Works only on a server level, though SUCCESS is returned on both sides. An interaction
     * handled by MachineDimensionRules ends here without a refresh. refreshLamp gets false where
     * serverTick passes true only on growth-interval ticks, so an inspection is never a growth
     * step.
     */
    private static InteractionResult inspect(Level level, BlockPos pos, Player player) {
        if (level instanceof ServerLevel serverLevel) {
            if (MachineDimensionRules.handleInactiveInteraction(serverLevel, pos, player)) {
                return InteractionResult.SUCCESS;
            }
            GreenhouseSupport.GreenhouseLampSupportResult result = GreenhouseSupport.refreshLamp(serverLevel, pos, false);
            // ServerPlayers get the message with a sound or visual cue; any other Player gets only
            // the overlay text.
            if (player instanceof ServerPlayer serverPlayer) {
                MarsPresentationFeedback.status(serverPlayer, statusMessage(result), statusCue(result));
            } else {
                player.sendOverlayMessage(statusMessage(result));
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * MISSING_POWER reports the tray link radius. READY and ACTIVE pass supported trays, nearby
     * trays and the tank text as three arguments, in that order.
     */
    private static Component statusMessage(GreenhouseSupport.GreenhouseLampSupportResult result) {
        return switch (result.status()) {
            case MISSING_POWER -> Component.translatable(
                    "message.pelnevio.greenhouse_lamp.missing_power",
                    GreenhouseSupport.LAMP_TRAY_LINK_RADIUS
            );
            case UNSEALED -> Component.translatable("message.pelnevio.greenhouse_lamp.unsealed");
            case MISSING_WATER -> Component.translatable("message.pelnevio.greenhouse_lamp.missing_water");
            case READY -> Component.translatable(
                    "message.pelnevio.greenhouse_lamp.ready",
                    result.supportedTrays(),
                    result.nearbyTrays(),
                    tankDescription(result.tank())
            );
            case ACTIVE -> Component.translatable(
                    "message.pelnevio.greenhouse_lamp.active",
                    result.supportedTrays(),
                    result.nearbyTrays(),
                    tankDescription(result.tank())
            );
        };
    }

    /**
     * The three failure states share the WARNING cue, READY is informational, and ACTIVE uses the
     * machine cue.
     */
    private static MarsPresentationFeedback.StatusCue statusCue(GreenhouseSupport.GreenhouseLampSupportResult result) {
        return switch (result.status()) {
            case MISSING_POWER, UNSEALED, MISSING_WATER -> MarsPresentationFeedback.StatusCue.WARNING;
            case READY -> MarsPresentationFeedback.StatusCue.INFO;
            case ACTIVE -> MarsPresentationFeedback.StatusCue.MACHINE;
        };
    }

    /**
     * Package-private so the block entity's recordStatus can colour the LED. Power and seal
     * failures show red, a water shortage shows yellow, and ready or active shows green.
     */
    static PelnevioLedStatus ledStatus(GreenhouseLampBlockEntity.GreenhouseLampStatus status) {
        return switch (status) {
            case MISSING_POWER, UNSEALED -> PelnevioLedStatus.RED;
            case MISSING_WATER -> PelnevioLedStatus.YELLOW;
            case READY, ACTIVE -> PelnevioLedStatus.GREEN;
        };
    }

    /**
     * With no tank snapshot, the "none" key is shown instead of stored/capacity units.
     */
    private static Component tankDescription(Optional<WaterTankBlockEntity.WaterTankSnapshot> tank) {
        return tank
                .map(snapshot -> Component.translatable(
                        "message.pelnevio.machine.tank.units",
                        snapshot.storedUnits(),
                        snapshot.capacity()
                ))
                .orElseGet(() -> Component.translatable("message.pelnevio.machine.tank.none"));
    }
}
