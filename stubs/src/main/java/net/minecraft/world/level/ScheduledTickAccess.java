// Stand-in for the game's ScheduledTickAccess, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

// Nothing is scheduled in the stand-in; the mod only passes this through updateShape.
public interface ScheduledTickAccess {
}
