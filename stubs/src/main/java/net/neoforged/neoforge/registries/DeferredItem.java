// Stand-in for the NeoForge's DeferredItem, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.registries;

import net.minecraft.world.item.Item;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> {
}
