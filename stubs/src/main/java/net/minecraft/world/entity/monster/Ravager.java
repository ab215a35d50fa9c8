// Stand-in for the game's Ravager, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.monster;

public class Ravager extends Monster {
}
