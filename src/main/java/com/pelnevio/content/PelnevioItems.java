/*
 * Registers this mod's plain items through the shared item register, records each deferred handle
 * by id, then joins those handles with the catalog specs into a list of definitions. Static fields
 * initialise top to bottom, so every registerItem call fills ITEMS_BY_ID before DEFINITIONS is
 * built from it. Moving DEFINITIONS above the item fields would leave every handle null. Calling
 * the empty bootstrap forces this class load before the registry fires.
 */
package com.pelnevio.content;

import com.pelnevio.manual.FieldManualItem;
import com.pelnevio.registry.PelnevioRegistries;
import com.pelnevio.rocket.IgnitionKeyItem;
import com.pelnevio.rocket.RocketKitItem;
import com.pelnevio.rover.RoverKitItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

public final class PelnevioItems {
    /**
     * Declared before the item fields so it already exists when their initialisers call
     * registerItem; it maps each registry id to its handle in registration order.
     */
    private static final Map<String, DeferredItem<? extends Item>> ITEMS_BY_ID = new LinkedHashMap<>();

    public static final DeferredItem<RocketKitItem> ROCKET_KIT = registerItem(
            "rocket_kit",
            RocketKitItem::new,
            new Item.Properties().stacksTo(1)
    );
    public static final DeferredItem<RoverKitItem> ROVER_KIT = registerItem(
            "rover_kit",
            RoverKitItem::new,
            new Item.Properties().stacksTo(1)
    );
    public static final DeferredItem<FieldManualItem> FIELD_MANUAL = registerItem(
            "field_manual",
            FieldManualItem::new,
            new Item.Properties().stacksTo(1)
    );
    public static final DeferredItem<Item> ICE_CHUNK = registerSimpleItem("ice_chunk", new Item.Properties());
    public static final DeferredItem<Item> METEORITE_FRAGMENT = registerSimpleItem("meteorite_fragment", new Item.Properties());
    public static final DeferredItem<Item> MACHINE_CONTROL_UNIT = registerSimpleItem("machine_control_unit", new Item.Properties());
    public static final DeferredItem<Item> SEED_CULTURE = registerSimpleItem("seed_culture", new Item.Properties());
    /**
     * Nutrition and saturation come from the catalog constants, so this food and the catalog's
     * FoodSpec stay equal.
     */
    public static final DeferredItem<Item> GREENHOUSE_GREENS = registerSimpleItem(
            "greenhouse_greens",
            new Item.Properties().food(greenhouseGreensFood())
    );
    public static final DeferredItem<IgnitionKeyItem> IGNITION_KEY = registerItem(
            "ignition_key",
            IgnitionKeyItem::new,
            new Item.Properties().stacksTo(1)
    );

    /**
     * Each catalog spec is paired with the handle stored under its id; an id never registered
     * above gets a null handle instead of an error.
     */
    public static final List<ItemDefinition> DEFINITIONS = PelnevioItemCatalog.ITEMS.stream()
            .map(PelnevioItems::definition)
            .toList();

    private PelnevioItems() {
    }

    public static void bootstrap() {
    }

    private static DeferredItem<Item> registerSimpleItem(String id, Item.Properties properties) {
        return registerItem(id, Item::new, properties);
    }

    private static <I extends Item> DeferredItem<I> registerItem(
            String id,
            Function<Item.Properties, ? extends I> factory,
            Item.Properties properties
    ) {
        // The properties supplier returns the one instance built when the field was initialised.
        DeferredItem<I> item = PelnevioRegistries.ITEMS.registerItem(id, factory, () -> properties);
        // A second registration under the same id replaces the earlier map entry.
        ITEMS_BY_ID.put(id, item);
        return item;
    }

    private static FoodProperties greenhouseGreensFood() {
        return new FoodProperties.Builder()
                .nutrition(PelnevioItemCatalog.GREENHOUSE_GREENS_NUTRITION)
                .saturationModifier(PelnevioItemCatalog.GREENHOUSE_GREENS_SATURATION)
                .build();
    }

    /**
     * An empty food Optional becomes null, so food is null for every definition except
     * greenhouse_greens.
     */
    private static ItemDefinition definition(PelnevioItemCatalog.ItemSpec spec) {
        return new ItemDefinition(
                spec.id(),
                ITEMS_BY_ID.get(spec.id()),
                spec.role(),
                spec.maxStackSize(),
                spec.food().orElse(null)
        );
    }

    public record ItemDefinition(
            String id,
            DeferredItem<? extends Item> item,
            PelnevioItemCatalog.ItemRole role,
            int maxStackSize,
            PelnevioItemCatalog.FoodSpec food
    ) {
    }
}
