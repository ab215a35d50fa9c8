// Stand-in for the game's EnumProperty, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
}
