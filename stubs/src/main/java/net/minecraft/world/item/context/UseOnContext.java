// Stand-in for the game's UseOnContext, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item.context;

public class UseOnContext {
}
