/*
 * Keeps machines inert outside the Mars dimension: any level that MarsEnvironmentRules does not
 * report as Mars counts as inactive, interactions there are refused with a warning, and block
 * states are forced to their off look.
 */
package com.pelnevio.machine;

import com.pelnevio.content.PelnevioLedProperties;
import com.pelnevio.content.PelnevioLedStatus;
import com.pelnevio.environment.MarsEnvironmentRules;
import com.pelnevio.presentation.MarsPresentationFeedback;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class MachineDimensionRules {
    public static final String ONLY_ACTIVE_ON_MARS_KEY = "message.pelnevio.machine.only_active_on_mars";

    private MachineDimensionRules() {
    }

    public static boolean isInactiveOutsideMars(ServerLevel level) {
        return !MarsEnvironmentRules.isMars(level);
    }

    /**
     * Returns true only off Mars, after resetting the block's visual and warning the player; on
     * Mars it does nothing and returns false.
     */
    public static boolean handleInactiveInteraction(ServerLevel level, BlockPos pos, Player player) {
        if (!isInactiveOutsideMars(level)) {
            return false;
        }
        setInactiveVisual(level, pos);
        sendOnlyActiveOnMars(player);
        return true;
    }

    /**
     * Server players get the warning through MarsPresentationFeedback with a warning cue; any
     * other Player falls back to a plain overlay message.
     */
    public static void sendOnlyActiveOnMars(Player player) {
        Component message = Component.translatable(ONLY_ACTIVE_ON_MARS_KEY);
        if (player instanceof ServerPlayer serverPlayer) {
            MarsPresentationFeedback.status(serverPlayer, message, MarsPresentationFeedback.StatusCue.WARNING);
            return;
        }

        player.sendOverlayMessage(message);
    }

    public static boolean setInactiveVisual(ServerLevel level, BlockPos pos) {
        return setInactiveVisual(level, pos, level.getBlockState(pos));
    }

    /**
     * Each property is changed only if the state has it, so one method covers LEDs, batteries,
     * tanks and trays. Nothing is written when the state is unchanged, because the equals check
     * short-circuits before setBlock; e.g. a battery already RED at level 0 returns false.
     */
    public static boolean setInactiveVisual(ServerLevel level, BlockPos pos, BlockState state) {
        BlockState updated = state;
        if (updated.hasProperty(PelnevioLedProperties.LED_STATUS)) {
            updated = updated.setValue(PelnevioLedProperties.LED_STATUS, PelnevioLedStatus.RED);
        }
        if (updated.hasProperty(BatteryBlock.STATUS)) {
            updated = updated.setValue(BatteryBlock.STATUS, BatteryStatus.RED);
        }
        if (updated.hasProperty(BatteryBlock.LEVEL)) {
            updated = updated.setValue(BatteryBlock.LEVEL, 0);
        }
        if (updated.hasProperty(WaterTankBlock.LEVEL)) {
            updated = updated.setValue(WaterTankBlock.LEVEL, 0);
        }
        if (updated.hasProperty(GreenhouseTrayBlock.GROWTH)) {
            updated = updated.setValue(GreenhouseTrayBlock.GROWTH, 0);
        }
        return !updated.equals(state) && level.setBlock(pos, updated, Block.UPDATE_ALL);
    }
}
