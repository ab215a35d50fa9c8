// Stand-in for the game's ServerClockManager, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.clock;

import java.util.LinkedHashMap;
import java.util.Map;

// Total ticks per clock; every known clock advances by one each server tick.
public class ServerClockManager {
    private final Map<WorldClock, Long> totalTicks = new LinkedHashMap<>();

    public void register(WorldClock clock) {
        totalTicks.putIfAbsent(clock, 0L);
    }

    public long getTotalTicks(WorldClock clock) {
        return totalTicks.getOrDefault(clock, 0L);
    }

    public void setTotalTicks(WorldClock clock, long ticks) {
        totalTicks.put(clock, ticks);
    }

    public void tick() {
        totalTicks.replaceAll((clock, ticks) -> ticks + 1);
    }
}
