// Stand-in for the game's Item, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    // The item form of each block; BlockItem adds itself here.
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    private final ResourceKey<Item> id;
    private final String descriptionPrefix;

    /**
     * Food on the properties is dropped and a missing id is allowed here; the game keeps food as
     * an item component and throws when no id is set.
     */
    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.id = properties.id;
        this.descriptionPrefix = properties.descriptionPrefix;
    }

    public Item asItem() {
        return this;
    }

    // Right-click in the air; the stand-in does nothing unless a subclass says otherwise.
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // Right-click on a block; the stand-in does nothing unless a subclass says otherwise.
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    // The id set on its properties, else the id it was registered under.
    private Identifier key() {
        return id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
    }

    public String getDescriptionId() {
        Identifier key = key();
        return key == null ? descriptionPrefix + ".unregistered" : descriptionPrefix + "." + key.getNamespace() + "." + key.getPath();
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        Identifier key = key();
        return key == null ? "Item{unregistered}" : key.toString();
    }

    public static class Properties {
        private int maxStackSize = 64;
        private FoodProperties food;
        private ResourceKey<Item> id;
        private String descriptionPrefix = "item";

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties food(FoodProperties food) {
            this.food = food;
            return this;
        }

        // Names the item like a block ("block.<namespace>.<path>"), as block items are.
        public Properties useBlockDescriptionPrefix() {
            this.descriptionPrefix = "block";
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
