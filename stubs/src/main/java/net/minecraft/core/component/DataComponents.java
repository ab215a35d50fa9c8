// Stand-in for the game's DataComponents, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

public class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name");
}
