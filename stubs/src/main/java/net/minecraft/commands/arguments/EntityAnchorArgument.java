// Stand-in for the game's EntityAnchorArgument, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
}
