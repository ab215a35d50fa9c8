// Stand-in for the game's ServerPlayerGameMode, not the real one: a player's game mode and block breaking.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Switches the mode and sets the matching abilities; false if it already was that mode. */
    public boolean changeGameModeForPlayer(GameType gameMode) {
        if (gameMode == this.gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        boolean creative = gameMode == GameType.CREATIVE;
        boolean spectator = gameMode == GameType.SPECTATOR;
        player.getAbilities().instabuild = creative;
        player.getAbilities().invulnerable = creative || spectator;
        player.getAbilities().mayfly = creative || spectator;
        player.getAbilities().flying = spectator;
        player.getAbilities().mayBuild = gameMode != GameType.ADVENTURE && !spectator;
        player.onUpdateAbilities();
        return true;
    }

    public GameType getGameModeForPlayer() {
        return gameMode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    /**
     * Breaks the block as this player: posts BreakBlockEvent (cancel keeps the block), removes it,
     * and outside creative drops the rolls of the block's loot table (blocks/<block id>).
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || gameMode == GameType.SPECTATOR) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        if (!level.removeBlock(pos, false)) {
            return false;
        }
        // Drops come whatever the held tool here. The game drops nothing when a block needs a tool
        // the player lacks.
        if (!isCreative()) {
            Vec3 origin = Vec3.atCenterOf(pos);
            for (ItemStack stack : LootTable.dropsOf(level, "blocks", BuiltInRegistries.BLOCK.getKey(state.getBlock()), origin,
                    LootContextParamSets.BLOCK)) {
                level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level, origin.x, origin.y, origin.z, stack));
            }
        }
        return true;
    }
}
