// Stand-in for the game's WorldClock, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.clock;

import net.minecraft.resources.Identifier;

// A named clock; its tick count lives in the server's ServerClockManager.
public record WorldClock(Identifier id) {
}
