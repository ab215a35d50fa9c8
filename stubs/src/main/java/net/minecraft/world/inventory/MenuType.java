// Stand-in for the game's MenuType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** A kind of container menu; the vanilla ones are registered in BuiltInRegistries.MENU when this class loads. */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x1 = register("generic_9x1");
    public static final MenuType<ChestMenu> GENERIC_9x3 = register("generic_9x3");

    private static <T extends AbstractContainerMenu> MenuType<T> register(String name) {
        return Registry.register(BuiltInRegistries.MENU, Identifier.withDefaultNamespace(name), new MenuType<T>());
    }
}
