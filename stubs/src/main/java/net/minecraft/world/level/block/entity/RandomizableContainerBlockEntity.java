// Stand-in for the game's RandomizableContainerBlockEntity, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.phys.Vec3;

/**
 * A container block whose contents come from a loot table: the table key and seed are kept until
 * the container is first opened, when the table is rolled into it with that seed, once.
 */
public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    @Nullable
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    protected abstract NonNullList<ItemStack> getItems();

    @Nullable
    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    public void setLootTable(@Nullable ResourceKey<LootTable> lootTable) {
        this.lootTable = lootTable;
    }

    public void setLootTableSeed(long lootTableSeed) {
        this.lootTableSeed = lootTableSeed;
    }

    /** Rolls the loot table into the slots with its seed and forgets the table, so it is rolled only once. */
    public void unpackLootTable(@Nullable Player player) {
        if (lootTable != null && getLevel() instanceof ServerLevel level) {
            LootTable table = level.getServer().reloadableRegistries().getLootTable(lootTable);
            lootTable = null;
            // The player is ignored here; the game's roll also gets the block centre, the player
            // and its luck.
            table.fill(this, new LootParams.Builder(level).create(LootContextParamSets.CHEST), lootTableSeed);
            setChanged();
        }
    }

    @Override
    public int getContainerSize() {
        return getItems().size();
    }

    @Override
    public boolean isEmpty() {
        return getItems().stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        // The game's getItem and removeItem roll a pending loot table first; these slot methods do
        // not.
        return getItems().get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = getItems().get(slot).split(amount);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return getItems().set(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        getItems().set(slot, stack);
        setChanged();
    }

    /** Usable while the block entity stands and the player is within 8 blocks of it. */
    @Override
    public boolean stillValid(Player player) {
        return !isRemoved() && player.distanceToSqr(Vec3.atCenterOf(getBlockPos())) <= 64.0;
    }

    @Override
    public void clearContent() {
        getItems().replaceAll(stack -> ItemStack.EMPTY);
    }
}
