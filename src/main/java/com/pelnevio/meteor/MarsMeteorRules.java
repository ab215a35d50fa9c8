/*
 * Holds the tuning constants for Mars meteor events and static helper math. Seeded hashing picks
 * day intervals and candidate distances, and absolute ticks are turned into day numbers. Other
 * helpers build direction and distance labels for warnings and a short text summary of rejection
 * counts. Each method depends only on its arguments, so the same world seed and event id always
 * give the same schedule.
 */
package com.pelnevio.meteor;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public final class MarsMeteorRules {
    public static final int LOOP_INTERVAL_TICKS = 10;
    public static final int SCHEDULER_INTERVAL_TICKS = 200;
    public static final int WARNING_TICKS = 20 * 5;
    public static final int DAY_TICKS = 24_000;
    public static final int MIN_DAY_INTERVAL = 2;
    public static final int MAX_DAY_INTERVAL = 4;
    public static final int MIN_PLAYER_DISTANCE = 12;
    public static final int MAX_PLAYER_DISTANCE = 20;
    public static final int MIN_ROUNDED_DISTANCE = 14;
    public static final int MAX_ROUNDED_DISTANCE = 18;
    public static final int CANDIDATE_ATTEMPTS = 16;
    public static final int RETRY_TICKS = 1_200;
    public static final int PLAYER_SAFE_RADIUS = 8;
    public static final int ROCKET_SAFE_RADIUS = 32;
    public static final int MACHINE_SAFE_RADIUS = 24;
    public static final int BEACON_SAFE_RADIUS = 24;
    public static final int POI_MARGIN = 24;
    public static final int VEHICLE_SAFE_RADIUS = 24;
    public static final int SITE_SAFE_RADIUS = 48;
    public static final int IMPACT_ENTITY_SAFE_RADIUS = 6;
    public static final int SCAR_RADIUS = 3;
    public static final int VALIDATION_RADIUS = 4;
    public static final int CLEAR_HEADROOM = 4;
    public static final int MAX_SURFACE_VARIATION = 2;
    public static final float EXPLOSION_RADIUS = 2.4F;
    public static final int[] DEBUG_TARGET_DISTANCES = {12, 16, 20};

    private MarsMeteorRules() {
    }

    public static long marsDay(long absoluteTick) {
        // Negative ticks clamp to day 0; for example, tick 50,000 gives day 2 (50,000 / 24,000).
        return Math.max(0L, absoluteTick) / DAY_TICKS;
    }

    public static int intervalDays(long worldSeed, long eventId) {
        int range = MAX_DAY_INTERVAL - MIN_DAY_INTERVAL + 1;
        // The hash is an unsigned 32-bit value, so the modulo by range 3 gives 0..2, and the
        // result is 2, 3 or 4 days.
        return MIN_DAY_INTERVAL + (int) (hash(worldSeed, eventId, 773L, 9101) % range);
    }

    public static int candidateDistance(long worldSeed, long baseHash, int attempt) {
        long distanceHash = hash(worldSeed, baseHash, attempt, 9203);
        int range = MAX_ROUNDED_DISTANCE - MIN_ROUNDED_DISTANCE + 1;
        // The range is 5, so distances fall in 14..18 blocks; the attempt number changes the hash,
        // so each retry can pick a different distance.
        return MIN_ROUNDED_DISTANCE + (int) (distanceHash % range);
    }

    /**
     * Mixes the seed-derived terrainSeed with x, z and salt by multiply and xor steps in int
     * arithmetic, where overflow wraps. The result is returned as a non-negative long in
     * 0..2^32-1.
     */
    public static long hash(long worldSeed, long x, long z, int salt) {
        int hash = terrainSeed(worldSeed);
        // The cast binds before the multiply, so only the low 32 bits of x (and likewise z) take
        // part.
        hash ^= (int) x * 0x1656_67B1;
        hash ^= (int) z * 0x27D4_EB2F;
        hash ^= salt * 1442695041;
        hash = (hash ^ (hash >>> 13)) * 1274126177;
        return Integer.toUnsignedLong(hash ^ (hash >>> 16));
    }

    // FNV-1a over the decimal text of the seed.
    public static int terrainSeed(long worldSeed) {
        int hash = 0x811C_9DC5;
        String text = Long.toString(worldSeed);
        for (int index = 0; index < text.length(); index++) {
            hash ^= text.charAt(index);
            hash *= 0x0100_0193;
        }
        return hash;
    }

    public static String directionLabel(double dx, double dz) {
        // An offset within 3 blocks on an axis counts as no direction on that axis, with north as
        // negative Z and east as positive X. For example, dx=5, dz=-1 gives "east", and dx=0, dz=0
        // gives "nearby".
        String northSouth = dz < -3.0 ? "north" : dz > 3.0 ? "south" : "";
        String eastWest = dx > 3.0 ? "east" : dx < -3.0 ? "west" : "";
        if (!northSouth.isEmpty() && !eastWest.isEmpty()) {
            return northSouth + "_" + eastWest;
        }
        if (!northSouth.isEmpty()) {
            return northSouth;
        }
        return eastWest.isEmpty() ? "nearby" : eastWest;
    }

    public static int roundedWarningDistance(double dx, double dz) {
        // Rounds the straight-line distance to the nearest ten: dx=12, dz=9 is 15, 15/10=1.5
        // rounds to 2, giving 20.
        return (int) Math.round(Math.hypot(dx, dz) / 10.0) * 10;
    }

    public static double horizontalDistance(double leftX, double leftZ, double rightX, double rightZ) {
        return Math.hypot(leftX - rightX, leftZ - rightZ);
    }

    public static boolean withinHorizontalRadius(double leftX, double leftZ, double rightX, double rightZ, double radius) {
        if (radius < 0.0D) {
            throw new IllegalArgumentException("Radius must not be negative: " + radius);
        }
        // The comparison is strict, so a point exactly at the radius counts as outside.
        return horizontalDistance(leftX, leftZ, rightX, rightZ) < radius;
    }

    public static String rejectionSummary(Map<String, Integer> rejections) {
        Objects.requireNonNull(rejections, "rejections");
        // Sorts by count descending, breaks ties by key ascending and keeps the top three. For
        // example, {a=2, b=5, c=2, d=1} gives "b x5, a x2, c x2"; an empty map gives an empty
        // string.
        return rejections.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .limit(3)
                .map(entry -> entry.getKey() + " x" + entry.getValue())
                .collect(Collectors.joining(", "));
    }
}
