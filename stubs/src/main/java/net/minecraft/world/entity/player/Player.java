// Stand-in for the game's Player, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
}
