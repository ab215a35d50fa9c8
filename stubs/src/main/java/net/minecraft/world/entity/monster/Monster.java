// Stand-in for the game's Monster, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;

public abstract class Monster extends Mob {
}
