// Stand-in for the game's ContainerHelper, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Saves item slots as "Items.<slot>.id" (the item's registry id) and "Items.<slot>.count";
 * empty slots are not written. Item components are not kept.
 */
public class ContainerHelper {
    private ContainerHelper() {
    }

    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                // The game writes one Items list whose entries carry a Slot byte, not separate
                // keys per slot.
                output.putString("Items." + slot + ".id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                output.putInt("Items." + slot + ".count", stack.getCount());
            }
        }
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (int slot = 0; slot < items.size(); slot++) {
            String id = input.getStringOr("Items." + slot + ".id", "");
            Item item = id.isEmpty() ? null : BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
            if (item != null) {
                items.set(slot, new ItemStack(item, input.getIntOr("Items." + slot + ".count", 1)));
            }
        }
    }
}
