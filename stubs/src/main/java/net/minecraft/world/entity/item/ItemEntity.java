// Stand-in for the game's ItemEntity, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class ItemEntity extends Entity {
}
