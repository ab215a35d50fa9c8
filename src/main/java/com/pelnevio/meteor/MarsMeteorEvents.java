/*
 * Hooks meteor logic into server events. After each server tick it lets MarsMeteorSystem advance.
 * When a meteorite deposit block is broken on the Mars surface, it schedules a check that runs
 * after the break. If the block is really gone, that check hands the position and the breaking
 * player to MarsMeteorSystem.completeLoadedDeposit.
 */
package com.pelnevio.meteor;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.world.MarsDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "pelnevio")
public final class MarsMeteorEvents {
    private MarsMeteorEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MarsMeteorSystem.serverTick(event.getServer());
    }

    @SubscribeEvent
    public static void onBlockBreak(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.dimension().equals(MarsDimensions.SURFACE)
                || !event.getState().is(PelnevioStaticBlocks.METEORITE_DEPOSIT.get())) {
            return;
        }

        // Copied as immutable because the position is read later, inside the scheduled task.
        BlockPos position = event.getPos().immutable();
        // The breaker is kept only when it is a ServerPlayer; otherwise null is passed to the
        // completion call.
        ServerPlayer player = event.getPlayer() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        // Deferred so the check sees the block state after the break has gone through.
        level.getServer().schedule(new TickTask(level.getServer().getTickCount(), () -> {
            // If the deposit block is still present after the break, nothing is completed.
            if (level.getBlockState(position).is(PelnevioStaticBlocks.METEORITE_DEPOSIT.get())) {
                return;
            }
            MarsMeteorSystem.completeLoadedDeposit(level, position, player);
        }));
    }
}
