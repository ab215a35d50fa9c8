// Stand-in for the game's TargetingConditions, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.ai.targeting;

public class TargetingConditions {
}
