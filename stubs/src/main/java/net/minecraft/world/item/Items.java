// Stand-in for the game's Items, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;

// The vanilla items Pelnevio names, registered in BuiltInRegistries.ITEM under minecraft ids when this class loads
// (the host should load it at start-up, as the game's bootstrap does, so lookups by id find them).
public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item BONE_MEAL = register("bone_meal", new Item.Properties());
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item COPPER_INGOT = register("copper_ingot", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item.Properties().stacksTo(1));
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item FIRE_CHARGE = register("fire_charge", new Item.Properties());
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item.Properties().stacksTo(1));
    // Named by id in the mod's POI loot tables.
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item IRON_NUGGET = register("iron_nugget", new Item.Properties());
    /**
     * A plain BlockItem, so only the standing torch is placed; the game's torch item puts a wall
     * torch on a wall face.
     */
    public static final Item TORCH = Registry.register(BuiltInRegistries.ITEM, ResourceKey.create(Registries.ITEM,
            Identifier.withDefaultNamespace("torch")), new BlockItem(Blocks.TORCH, new Item.Properties().useBlockDescriptionPrefix()));
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1));

    private static Item register(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
    }
}
