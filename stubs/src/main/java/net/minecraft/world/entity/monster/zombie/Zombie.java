// Stand-in for the game's Zombie, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.monster.Monster;

public class Zombie extends Monster {
}
