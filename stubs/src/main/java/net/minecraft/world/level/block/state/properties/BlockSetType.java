// Stand-in for the game's BlockSetType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.state.properties;

/** The material family of a door/trapdoor: its name and whether a hand can open it. */
public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType COPPER = new BlockSetType("copper", true);
}
