// Stand-in for the game's BlockSetType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.state.properties;

public class BlockSetType {
}
