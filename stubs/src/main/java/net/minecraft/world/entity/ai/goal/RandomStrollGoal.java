// Stand-in for the game's RandomStrollGoal, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

public class RandomStrollGoal extends Goal {
}
