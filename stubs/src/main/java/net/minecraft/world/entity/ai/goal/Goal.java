// Stand-in for the game's Goal, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
