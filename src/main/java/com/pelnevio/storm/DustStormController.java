/*
 * Decides from the world clock and a hash of the world seed whether a dust storm is active on a
 * level, and stores the result in per-world state. serverTick calls sync every server tick for the
 * Mars surface level. sync rebuilds the record through computeState, then writes it with
 * putDustStorm when a schedule field changed and with refreshDustStorm otherwise. Scheduling is
 * pure arithmetic on the day number: days fall into five-day cycles starting at day 2, each cycle
 * has one guaranteed day plus hashed extra chances, and a day that follows another raw storm day
 * is dropped. One static debug deadline, set by forceForPlayer and shared by all levels, overrides
 * the schedule until it passes, but only during daytime.
 */
package com.pelnevio.storm;

import com.pelnevio.environment.MarsEnvironmentRules;
import com.pelnevio.state.DustStormRecord;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;
import com.pelnevio.world.MarsDimensions;

import java.util.List;
import java.util.Objects;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class DustStormController {
    public static final int DAY_TICKS = 24000;
    public static final int DAYTIME_START_TICK = 0;
    /**
     * Daytime is the half-open range 0 to 12000 of the time of day, and both storm windows and the
     * debug window are clamped to end by 12000.
     */
    public static final int DAYTIME_END_TICK = 12000;
    public static final int EARLIEST_DAY = 2;
    public static final int CYCLE_DAYS = 5;
    /**
     * Compared against a per-day hash reduced to 0..999, so 180 of the 1000 possible values give
     * an extra storm day.
     */
    public static final int EXTRA_CHANCE_PER_THOUSAND = 180;
    /**
     * Start offsets in ticks after the day begins; the latest start, 7600, still leaves 4400 ticks
     * before daytime ends, which is above the minimum duration.
     */
    public static final int START_MIN_TICK = 1800;
    public static final int START_MAX_TICK = 7600;
    public static final int DURATION_MIN_TICKS = 2200;
    public static final int DURATION_MAX_TICKS = 5200;
    /**
     * Length of a debug-forced storm, shortened when daytime would end sooner.
     */
    public static final int DEBUG_FORCE_TICKS = 2400;

    static final int MARS_TERRAIN_SEED_FALLBACK = 0x4d4f4f4e;

    /**
     * Absolute tick before which a storm is forced; 0 means none, because computeState needs it to
     * be strictly greater than the clamped current tick, which is never negative.
     */
    private static long debugForceUntilTick = 0L;

    private DustStormController() {
    }

    /**
     * Only the Mars surface level is synced; if it is not loaded, nothing happens this tick.
     */
    public static void serverTick(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        ServerLevel mars = server.getLevel(MarsDimensions.SURFACE);
        if (mars != null) {
            sync(mars);
        }
    }

    public static DustStormRecord sync(ServerLevel level) {
        return sync(level, true);
    }

    public static DustStormRecord syncForTest(ServerLevel level, boolean requireMarsDimension) {
        return sync(level, requireMarsDimension);
    }

    /**
     * With requireMarsDimension false any level is accepted; otherwise a non-Mars level gets an
     * inactive record and its stored state is left untouched.
     */
    private static DustStormRecord sync(ServerLevel level, boolean requireMarsDimension) {
        Objects.requireNonNull(level, "level");
        if (requireMarsDimension && !MarsEnvironmentRules.isMars(level)) {
            return DustStormRecord.inactive();
        }
        PelnevioWorldState state = PelnevioState.world(level);
        DustStormRecord previous = state.dustStorm();
        DustStormRecord next = computeState(level);
        // Only active, day, startTick and endTick are compared, so time of day and absolute tick,
        // which change every tick, go through refreshDustStorm on their own.
        if (statesDifferForPersistence(previous, next)) {
            state.putDustStorm(next);
        } else {
            state.refreshDustStorm(next);
        }
        return next;
    }

    public static boolean isActive(ServerLevel level) {
        return isActive(level, true);
    }

    public static boolean isActive(ServerLevel level, boolean requireMarsDimension) {
        Objects.requireNonNull(level, "level");
        // Recomputes from the clock instead of reading stored state, so it does not depend on sync
        // having run this tick and never writes state.
        return (!requireMarsDimension || MarsEnvironmentRules.isMars(level)) && computeState(level).active();
    }

    public static DebugResult forceForPlayer(ServerPlayer player) {
        return forceForPlayer(player, true);
    }

    public static DebugResult forceForPlayerForTest(ServerPlayer player, boolean requireMarsDimension) {
        return forceForPlayer(player, requireMarsDimension);
    }

    private static DebugResult forceForPlayer(ServerPlayer player, boolean requireMarsDimension) {
        Objects.requireNonNull(player, "player");
        ServerLevel level = player.level();
        if (requireMarsDimension && !MarsEnvironmentRules.isMars(level)) {
            return DebugResult.fail("Pelnevio Dust Storm debug: only active on Mars.");
        }
        long absoluteTick = currentAbsoluteTick(level);
        long timeOfDay = timeOfDay(absoluteTick);
        if (!isDaytime(timeOfDay)) {
            return DebugResult.fail("Pelnevio Dust Storm debug: set daytime first, then run /function mars/debug_dust_storm.");
        }

        // Example: absolute tick 82500 gives time of day 10500, day start 72000 and daytime end
        // 84000; the deadline is min(84900, 84000) = 84000, a 1500-tick window reported as
        // ceil(1500 / 20) = 75 seconds.
        long dayStartTick = absoluteTick - timeOfDay;
        long daytimeEndTick = dayStartTick + DAYTIME_END_TICK;
        debugForceUntilTick = Math.min(absoluteTick + DEBUG_FORCE_TICKS, daytimeEndTick);
        // Syncs at once so the stored record turns active on this tick instead of on the next
        // serverTick.
        DustStormRecord next = sync(level, requireMarsDimension);
        int remainingSeconds = (int) Math.ceil((debugForceUntilTick - absoluteTick) / 20.0D);
        return DebugResult.ok("Dust Storm forced", List.of(
            remainingSeconds + "s debug window",
            "solar offline; beacon HUD active",
            "state active=" + next.active() + ", day=" + next.day()
        ));
    }

    public static void clearDebugForceForTest() {
        debugForceUntilTick = 0L;
    }

    public static void forceUntilTickForTest(long absoluteTick) {
        // Negative ticks clamp to 0, which disables forcing.
        debugForceUntilTick = Math.max(0L, absoluteTick);
    }

    static DustStormRecord computeState(ServerLevel level) {
        return computeState(currentAbsoluteTick(level), terrainSeed(level), debugForceUntilTick);
    }

    /**
     * Pure function of its arguments, so it can be driven without a level.
     */
    static DustStormRecord computeState(long absoluteTick, int terrainSeed, long forceUntilTick) {
        long sanitizedAbsoluteTick = Math.max(0L, absoluteTick);
        long day = sanitizedAbsoluteTick / DAY_TICKS;
        long timeOfDay = timeOfDay(sanitizedAbsoluteTick);
        boolean daytime = isDaytime(timeOfDay);
        // Strict comparison, so forcing ends on the deadline tick itself.
        boolean debugForced = forceUntilTick > sanitizedAbsoluteTick;
        boolean scheduledDay = isScheduledDay(day, terrainSeed);
        // The window is computed even on unscheduled days, so the record always carries a start
        // and an end tick.
        Window window = windowForDay(day, terrainSeed);
        // Daytime is required even when forced, so a deadline that reaches past dusk does nothing
        // at night.
        boolean active = daytime && (debugForced || (
            scheduledDay && timeOfDay >= window.startTick() && timeOfDay < window.endTick()
        ));
        return new DustStormRecord(active, day, timeOfDay, window.startTick(), window.endTick(), sanitizedAbsoluteTick);
    }

    static boolean isScheduledDay(long day, int terrainSeed) {
        // This keeps storms off back-to-back days: if days 7, 8 and 9 are all raw, only day 7 is
        // scheduled, because 8 and 9 each follow a raw day. Day 2 is never dropped, since day 1 is
        // below EARLIEST_DAY.
        return rawScheduledForDay(day, terrainSeed) && !rawScheduledForDay(day - 1L, terrainSeed);
    }

    static boolean rawScheduledForDay(long day, int terrainSeed) {
        if (day < EARLIEST_DAY) {
            return false;
        }

        // Cycles run in blocks of five from day 2: day 9 gives floorDiv(7, 5) = 1 and a cycle
        // start of 7, so the cycle covers days 7 to 11.
        long cycleStartDay = cycleStartForDay(day);
        // Every cycle therefore holds at least one raw day, though isScheduledDay can still drop
        // it when the day before is raw.
        if (day == guaranteedDayForCycle(cycleStartDay, terrainSeed)) {
            return true;
        }
        // Salt 2 gives a separate draw from the guaranteed-day pick.
        return intForDay(day, terrainSeed, 2, 0, 999) < EXTRA_CHANCE_PER_THOUSAND;
    }

    static long guaranteedDayForCycle(long cycleStartDay, int terrainSeed) {
        // The offset 0..4 is hashed from the cycle start with salt 1, so every day in the same
        // cycle agrees on which day is guaranteed.
        return cycleStartDay + intForDay(cycleStartDay, terrainSeed, 1, 0, CYCLE_DAYS - 1);
    }

    static Window windowForDay(long day, int terrainSeed) {
        // Salts 3 and 4 give each day its own start and duration.
        int startTick = intForDay(day, terrainSeed, 3, START_MIN_TICK, START_MAX_TICK);
        // The duration cap is the time left before daytime ends, held within 2200..5200: a start
        // of 7600 leaves 4400, so the duration is drawn from 2200..4400; a start of 1800 leaves
        // 10200, capped to 5200.
        int maxDuration = Math.max(DURATION_MIN_TICKS, Math.min(DURATION_MAX_TICKS, DAYTIME_END_TICK - startTick));
        int duration = intForDay(day, terrainSeed, 4, DURATION_MIN_TICKS, maxDuration);
        // Given the cap above, start plus duration already stays at or below 12000; the min only
        // bounds it again.
        return new Window(startTick, Math.min(DAYTIME_END_TICK, startTick + duration));
    }

    static int intForDay(long day, int terrainSeed, int salt, int min, int max) {
        // Swapped bounds are accepted, and equal bounds return without hashing.
        int lower = Math.min(min, max);
        int upper = Math.max(min, max);
        if (upper <= lower) {
            return lower;
        }

        // Long arithmetic keeps the range from overflowing when the bounds span most of the int
        // range, and reading the hash as unsigned keeps the modulo non-negative; for 0..999 the
        // range is 1000 and the result is the unsigned hash mod 1000.
        long range = (long) upper - lower + 1L;
        return lower + (int) (Integer.toUnsignedLong(hashForDay(day, terrainSeed, salt)) % range);
    }

    static int terrainSeedForWorldSeed(long worldSeed) {
        // Hashes the decimal text of the seed, so a seed of -42 hashes the characters '-', '4' and
        // '2'.
        return hashStringToUint32(Long.toString(worldSeed));
    }

    private static boolean statesDifferForPersistence(DustStormRecord previous, DustStormRecord next) {
        return previous.active() != next.active()
            || previous.day() != next.day()
            || previous.startTick() != next.startTick()
            || previous.endTick() != next.endTick();
    }

    private static long currentAbsoluteTick(ServerLevel level) {
        // Negative clock values clamp to 0.
        return Math.max(0L, level.getDefaultClockTime());
    }

    private static long timeOfDay(long absoluteTick) {
        // floorMod keeps the result within 0..23999.
        return Math.floorMod(absoluteTick, DAY_TICKS);
    }

    private static boolean isDaytime(long timeOfDay) {
        return timeOfDay >= DAYTIME_START_TICK && timeOfDay < DAYTIME_END_TICK;
    }

    private static long cycleStartForDay(long day) {
        // floorDiv rounds toward negative infinity, so days before 2 would map to an earlier
        // cycle; rawScheduledForDay returns before reaching this for such days.
        long cycleIndex = Math.floorDiv(day - EARLIEST_DAY, CYCLE_DAYS);
        return EARLIEST_DAY + cycleIndex * CYCLE_DAYS;
    }

    private static int terrainSeed(ServerLevel level) {
        return terrainSeedForWorldSeed(level.getSeed());
    }

    // Deterministic per-day hash mixing the day, terrain seed and salt.
    private static int hashForDay(long day, int terrainSeed, int salt) {
        // The day is cast to int after the offset, and each salt shifts the mix so that draws for
        // the same day differ; the three shift-and-multiply rounds below spread the bits.
        int value = ((int) (day + 0x9e3779b9L)) * 1103515245 ^ terrainSeed ^ ((salt + 0x7f4a7c15) * -2048144777);
        value = (value ^ (value >>> 16)) * -2048144777;
        value = (value ^ (value >>> 13)) * -1028477379;
        return value ^ (value >>> 16);
    }

    // 32-bit FNV-1a hash.
    private static int hashStringToUint32(String text) {
        int hash = 0x811c9dc5;
        for (int index = 0; index < text.length(); index++) {
            hash ^= text.charAt(index);
            hash *= 0x01000193;
        }
        return hash;
    }

    public record DebugResult(boolean success, String message, List<String> details) {
        public DebugResult {
            // List.copyOf stores an unmodifiable copy and throws on a null list or null elements.
            details = List.copyOf(details);
        }

        public static DebugResult ok(String message, List<String> details) {
            return new DebugResult(true, message, details);
        }

        public static DebugResult fail(String message) {
            return new DebugResult(false, message, List.of());
        }
    }

    /**
     * Ticks relative to the start of the day, with the end exclusive as computeState uses it.
     */
    public record Window(int startTick, int endTick) {
    }
}
