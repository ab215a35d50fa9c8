package com.pelnevio.content;

import com.pelnevio.registry.PelnevioRegistries;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Registers the mod's single creative tab and fills it in a fixed order.
 */
public final class PelnevioCreativeTabs {
    /**
     * The icon supplier is called lazily by the tab, so the launch core item is only resolved
     * after items are registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PELNEVIO = PelnevioRegistries.CREATIVE_TABS
            .register("pelnevio", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.pelnevio"))
                    .icon(() -> new ItemStack(PelnevioStaticBlocks.LAUNCH_CORE_ITEM.get()))
                    .displayItems(PelnevioCreativeTabs::displayItems)
                    .build());

    private PelnevioCreativeTabs() {
    }

    /**
     * Empty on purpose: calling it forces class loading so the static PELNEVIO field registers the
     * tab before the registry fires.
     */
    public static void bootstrap() {
    }

    /**
     * The tab shows items in exactly this call order, which mirrors
     * PelnevioCreativeTabCatalog.DISPLAY_ORDER: terrain blocks, then static blocks, then plain
     * items. Adding an item here without adding it to the catalog list, or the reverse, makes the
     * two disagree. Each get() needs the deferred entry already registered, which holds once the
     * tab builds its contents.
     */
    private static void displayItems(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output) {
        accept(output, PelnevioTerrainBlocks.REGOLITH_ITEM.get());
        accept(output, PelnevioTerrainBlocks.STONE_ITEM.get());
        accept(output, PelnevioTerrainBlocks.BASALT_ITEM.get());
        accept(output, PelnevioTerrainBlocks.IRON_OXIDE_ITEM.get());
        accept(output, PelnevioTerrainBlocks.ICE_ORE_ITEM.get());
        accept(output, PelnevioStaticBlocks.LAUNCH_CORE_ITEM.get());
        accept(output, PelnevioStaticBlocks.HABITAT_PANEL_ITEM.get());
        accept(output, PelnevioStaticBlocks.REINFORCED_WINDOW_ITEM.get());
        accept(output, PelnevioStaticBlocks.ROUTE_BEACON_ITEM.get());
        accept(output, PelnevioStaticBlocks.WORK_LIGHT_ITEM.get());
        accept(output, PelnevioStaticBlocks.SOLAR_PANEL_ITEM.get());
        accept(output, PelnevioStaticBlocks.HABITAT_CORE_ITEM.get());
        accept(output, PelnevioStaticBlocks.AIRLOCK_DOOR_ITEM.get());
        accept(output, PelnevioStaticBlocks.ROCKET_DOOR_ITEM.get());
        accept(output, PelnevioStaticBlocks.WATER_PROCESSOR_ITEM.get());
        accept(output, PelnevioStaticBlocks.WATER_TANK_ITEM.get());
        accept(output, PelnevioStaticBlocks.BATTERY_ITEM.get());
        accept(output, PelnevioStaticBlocks.GREENHOUSE_LAMP_ITEM.get());
        accept(output, PelnevioStaticBlocks.GREENHOUSE_TRAY_ITEM.get());
        accept(output, PelnevioStaticBlocks.OXYGEN_GENERATOR_ITEM.get());
        accept(output, PelnevioStaticBlocks.METEORITE_DEPOSIT_ITEM.get());
        accept(output, PelnevioItems.ROCKET_KIT.get());
        accept(output, PelnevioItems.ROVER_KIT.get());
        accept(output, PelnevioItems.FIELD_MANUAL.get());
        accept(output, PelnevioItems.ICE_CHUNK.get());
        accept(output, PelnevioItems.METEORITE_FRAGMENT.get());
        accept(output, PelnevioItems.MACHINE_CONTROL_UNIT.get());
        accept(output, PelnevioItems.SEED_CULTURE.get());
        accept(output, PelnevioItems.GREENHOUSE_GREENS.get());
        accept(output, PelnevioItems.IGNITION_KEY.get());
    }

    /**
     * Single funnel for every entry so all items go through the same output call.
     */
    private static void accept(CreativeModeTab.Output output, ItemLike item) {
        output.accept(item);
    }
}
