// Stand-in for the game's StateDefinition, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.state;

public class StateDefinition<O, S> {
}
