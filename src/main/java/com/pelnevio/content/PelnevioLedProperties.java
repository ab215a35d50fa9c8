/*
 * Shared LED state property, plus helpers that change it on the server and turn the current status
 * into a light value.
 */
package com.pelnevio.content;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class PelnevioLedProperties {
    public static final EnumProperty<PelnevioLedStatus> LED_STATUS =
            EnumProperty.create("led_status", PelnevioLedStatus.class);

    private PelnevioLedProperties() {
    }

    /**
     * Returns true only when the block actually changed. It returns false on a null or client
     * level, for blocks lacking the property, or when the status already matches, so repeat calls
     * skip needless updates. The flags send the change to clients and notify neighbours.
     */
    public static boolean setLedStatus(Level level, BlockPos pos, PelnevioLedStatus status) {
        Objects.requireNonNull(status, "status");
        if (level == null || level.isClientSide()) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(LED_STATUS) || state.getValue(LED_STATUS) == status) {
            return false;
        }
        return level.setBlock(pos, state.setValue(LED_STATUS, status), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
    }

    public static int lightLevel(BlockState state, int red, int yellow, int green, int blue) {
        // Blocks without the property light as RED.
        PelnevioLedStatus status = state.hasProperty(LED_STATUS) ? state.getValue(LED_STATUS) : PelnevioLedStatus.RED;
        return switch (status) {
            case RED -> red;
            case YELLOW -> yellow;
            case GREEN -> green;
            case BLUE -> blue;
        };
    }
}
