// Stand-in for the game's BooleanProperty, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
}
