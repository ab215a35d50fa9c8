/*
 * Immutable, codec-serializable state of the dust storm: whether it is active, the day and time of
 * day, its start and end ticks within a day, and an absolute tick. The compact constructor clamps
 * every numeric field so decoded or computed values stay in range.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record DustStormRecord(boolean active, long day, long timeOfDay, int startTick, int endTick, long absoluteTick) {
    public static final int DAY_TICKS = 24_000;
    public static final int DAYTIME_END_TICK = 12_000;
    /**
     * Each field is optional and decodes with a zero or false default when absent.
     */
    private static final Codec<DustStormRecord> STRICT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("active", false).forGetter(DustStormRecord::active),
            Codec.LONG.optionalFieldOf("day", 0L).forGetter(DustStormRecord::day),
            Codec.LONG.optionalFieldOf("timeOfDay", 0L).forGetter(DustStormRecord::timeOfDay),
            Codec.INT.optionalFieldOf("startTick", 0).forGetter(DustStormRecord::startTick),
            Codec.INT.optionalFieldOf("endTick", 0).forGetter(DustStormRecord::endTick),
            Codec.LONG.optionalFieldOf("absoluteTick", 0L).forGetter(DustStormRecord::absoluteTick)
    ).apply(instance, DustStormRecord::new));
    // Unreadable data falls back to an inactive storm instead of failing the load.
    public static final Codec<DustStormRecord> CODEC = STRICT_CODEC.orElse(inactive());

    public DustStormRecord {
        day = Math.max(0L, day);
        // Time of day and the start and end ticks are clamped to 0 through 24,000 inclusive, so
        // 30,000 becomes 24,000; day and absolute tick only lose negative values.
        timeOfDay = Math.clamp(timeOfDay, 0L, DAY_TICKS);
        startTick = Math.clamp(startTick, 0, DAY_TICKS);
        endTick = Math.clamp(endTick, 0, DAY_TICKS);
        absoluteTick = Math.max(0L, absoluteTick);
    }

    public static DustStormRecord inactive() {
        return new DustStormRecord(false, 0L, 0L, 0, 0, 0L);
    }

    /**
     * Daytime covers ticks 0 through 11,999 of the day, so 12,000 and later count as night.
     */
    public boolean daytime() {
        return timeOfDay >= 0L && timeOfDay < DAYTIME_END_TICK;
    }
}
