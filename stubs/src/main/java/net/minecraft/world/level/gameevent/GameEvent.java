// Stand-in for the game's GameEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.gameevent;

public class GameEvent {
}
