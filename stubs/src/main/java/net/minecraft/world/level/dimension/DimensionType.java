// Stand-in for the game's DimensionType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.dimension;

import java.util.Optional;

import net.minecraft.world.clock.WorldClock;

// Build height and the clock that drives the dimension's time of day.
public record DimensionType(int minY, int height, Optional<WorldClock> defaultClock) {
}
