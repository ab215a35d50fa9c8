// Stand-in for the game's FloatGoal, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

public class FloatGoal extends Goal {
}
