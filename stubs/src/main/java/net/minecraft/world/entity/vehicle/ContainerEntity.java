// Stand-in for the game's ContainerEntity, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.vehicle;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

/** An entity that carries item slots (its getItemStacks() list); the chest-vehicle helpers work on that list. */
public interface ContainerEntity extends Container, MenuProvider {
    NonNullList<ItemStack> getItemStacks();

    void clearItemStacks();

    @Nullable
    ResourceKey<LootTable> getContainerLootTable();

    void setContainerLootTable(@Nullable ResourceKey<LootTable> lootTable);

    long getContainerLootTableSeed();

    void setContainerLootTableSeed(long seed);

    @Nullable
    SlotAccess getSlot(int slot);

    @Override
    default boolean isEmpty() {
        for (ItemStack stack : getItemStacks()) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    default ItemStack getChestVehicleItem(int slot) {
        // The game fills the slots from the container loot table before reading a slot. These
        // helpers never do that, so a table set through setContainerLootTable never turns into
        // items here.
        return getItemStacks().get(slot);
    }

    default ItemStack removeChestVehicleItem(int slot, int amount) {
        ItemStack stack = getItemStacks().get(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) {
            getItemStacks().set(slot, ItemStack.EMPTY);
        }
        return taken;
    }

    default ItemStack removeChestVehicleItemNoUpdate(int slot) {
        ItemStack stack = getItemStacks().get(slot);
        getItemStacks().set(slot, ItemStack.EMPTY);
        return stack;
    }

    default void setChestVehicleItem(int slot, ItemStack stack) {
        // The stack is stored as given, with no trim to the slot's maximum stack size as the game
        // does.
        getItemStacks().set(slot, stack);
    }

    @Nullable
    default SlotAccess getChestVehicleSlot(int slot) {
        if (slot < 0 || slot >= getContainerSize()) {
            return null;
        }
        return new SlotAccess() {
            @Override
            public ItemStack get() {
                return getChestVehicleItem(slot);
            }

            @Override
            public boolean set(ItemStack stack) {
                setChestVehicleItem(slot, stack);
                return true;
            }
        };
    }

    /** Valid while the entity exists and the player is within 8 blocks. */
    default boolean isChestVehicleStillValid(Player player) {
        return this instanceof net.minecraft.world.entity.Entity entity && !entity.isRemoved()
                && entity.level() == player.level() && player.distanceToSqr(entity) <= 64.0;
    }

    default void clearChestVehicleContent() {
        getItemStacks().replaceAll(stack -> ItemStack.EMPTY);
    }
}
