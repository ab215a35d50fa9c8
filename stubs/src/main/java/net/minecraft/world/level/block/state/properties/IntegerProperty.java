// Stand-in for the game's IntegerProperty, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
}
