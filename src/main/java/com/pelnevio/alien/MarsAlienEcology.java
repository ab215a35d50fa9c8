/*
 * Runs a periodic Mars ecology pass that removes vanilla mobs, blows up every alien in daytime,
 * culls aliens near active rocket landing cores or beyond a per-player cap, and then may spawn one
 * alien near each player at night. Spawning is deterministic: a hash of a seed made from the world
 * seed, the player's block position and the 100-tick bucket of the day clock decides both whether
 * a player gets a spawn and where each candidate column lies. The steps in update run in a fixed
 * order, so the culls happen before spawn counts are taken. The ForTest methods reach the same
 * paths with the dimension check made optional.
 */
package com.pelnevio.alien;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.content.PelnevioTerrainBlocks;
import com.pelnevio.registry.PelnevioRegistries;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RocketTravelSide;
import com.pelnevio.world.MarsDimensions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MarsAlienEcology {
    /**
     * The whole pass runs only on server ticks that are a multiple of this value, and spawn
     * randomness changes once per bucket of this many clock ticks.
     */
    public static final int ECOLOGY_INTERVAL_TICKS = 100;
    /**
     * Aliens within this many blocks of an active landing core's block centre are culled, and
     * candidate spawn columns this close are rejected.
     */
    public static final int LANDING_SAFE_RADIUS = 56;
    public static final int PLAYER_CAP_RADIUS = 72;
    /**
     * Each player keeps at most this many aliens within PLAYER_CAP_RADIUS, and spawning for that
     * player stops once the count reaches it.
     */
    public static final int MAX_PER_PLAYER_RADIUS = 4;
    /**
     * Spawn columns are placed on a ring between this and SPAWN_MAX_PLAYER_DISTANCE blocks from
     * the player, both ends inclusive.
     */
    public static final int SPAWN_MIN_PLAYER_DISTANCE = 34;
    public static final int SPAWN_MAX_PLAYER_DISTANCE = 56;
    public static final int SPAWN_ATTEMPTS_PER_PLAYER = 10;
    /**
     * A roll out of 1000 spawns when it falls below this value if no alien is near the player, and
     * below the reinforce value if some already are.
     */
    public static final int SPAWN_BASE_CHANCE_PER_THOUSAND = 420;
    public static final int SPAWN_REINFORCE_CHANCE_PER_THOUSAND = 120;
    public static final float DAYLIGHT_EXPLOSION_RADIUS = 1.6F;

    /**
     * The day clock is reduced modulo DAY_TICKS, and clock values from DAYTIME_END_TICK up to the
     * end of the day count as active time.
     */
    private static final int DAY_TICKS = 24000;
    private static final int DAYTIME_END_TICK = 12000;
    private static final int TERRAIN_SEED_FALLBACK = 0x4D4F4F4E;

    private MarsAlienEcology() {
    }

    public static void serverTick(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        // For example, tick 200 runs the pass and tick 250 returns at once.
        if (server.getTickCount() % ECOLOGY_INTERVAL_TICKS != 0) {
            return;
        }

        // MinecraftServer.getLevel returns null when the server holds no level for that key, so
        // the pass is skipped.
        ServerLevel mars = server.getLevel(MarsDimensions.SURFACE);
        if (mars == null) {
            return;
        }
        // The full player list goes through, and marsPlayers later keeps only living players in
        // the Mars dimension.
        update(mars, server.getPlayerList().getPlayers(), true);
    }

    public static UpdateResult updateForTest(
            ServerLevel level,
            List<ServerPlayer> players,
            boolean requireMarsDimension
    ) {
        return update(level, players, requireMarsDimension);
    }

    private static UpdateResult update(
            ServerLevel level,
            List<ServerPlayer> players,
            boolean requireMarsDimension
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(players, "players");
        if (requireMarsDimension && !isMars(level)) {
            return UpdateResult.empty();
        }

        int vanillaRemoved = cleanupExistingVanillaMarsMobs(level, requireMarsDimension);
        int daylightRemoved = cullDaylightMarsAliens(level, requireMarsDimension);
        // A daylight cull has already removed every living alien and spawning refuses daytime, so
        // later steps would do nothing this pass.
        if (daylightRemoved > 0) {
            return new UpdateResult(vanillaRemoved, daylightRemoved, 0, 0, 0);
        }

        // Culls run before spawning, so the nearby counts taken while spawning no longer include
        // discarded aliens.
        int landingRemoved = cullAliensNearMarsLanding(level);
        int excessRemoved = cullExcessAliensNearPlayers(level, players, requireMarsDimension);
        int spawned = spawnMarsAliensNearPlayers(level, players, requireMarsDimension);
        return new UpdateResult(vanillaRemoved, daylightRemoved, landingRemoved, excessRemoved, spawned);
    }

    public static boolean shouldSuppressVanillaMobSpawn(ServerLevel level, EntityType<?> entityType) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(entityType, "entityType");
        return shouldSuppressVanillaMobSpawn(level, entityType, true);
    }

    static boolean shouldSuppressVanillaMobSpawnForTest(
            ServerLevel level,
            EntityType<?> entityType,
            boolean requireMarsDimension
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(entityType, "entityType");
        return shouldSuppressVanillaMobSpawn(level, entityType, requireMarsDimension);
    }

    public static boolean shouldRemoveVanillaMarsMob(ServerLevel level, Mob mob) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(mob, "mob");
        return isMars(level) && isVanillaMobType(mob.getType());
    }

    /**
     * The clock is taken modulo 24000 with floorMod, so negative values stay in range. For
     * example, 36500 gives 12500, which is active; 30000 gives 6000, which is not; -1000 gives
     * 23000, which is active.
     */
    static boolean isActiveTime(ServerLevel level) {
        long time = Math.floorMod(level.getDefaultClockTime(), DAY_TICKS);
        return time >= DAYTIME_END_TICK;
    }

    static int terrainHashForTest(int seed, int x, int z, int salt) {
        return terrainHash(seed, x, z, salt);
    }

    static boolean spawnRollForTest(int seed, BlockPos playerPos, long absoluteTick, int nearbyAlienCount) {
        return spawnRoll(seed, playerPos, absoluteTick, nearbyAlienCount);
    }

    static int terrainSeedForTest(long worldSeed) {
        return terrainSeed(worldSeed);
    }

    /**
     * The clock is bucketed in hundreds, and that bucket and the attempt index shift the hash
     * inputs. The angle hash is reduced mod 360 and the distance hash mod 23, giving 34 to 56
     * blocks. Example: tick 1250 gives bucket 12 and seedX = playerX + 444 + 53 * attempt. An
     * angle of 90 with a distance of 40 from player (10, 20) yields column (10, 0, 60). The y
     * value is always 0 and is replaced by the real ground height later.
     */
    static BlockPos candidateColumn(int terrainSeed, BlockPos playerPos, int attempt, long absoluteTick) {
        long bucket = Math.floorDiv(Math.max(0L, absoluteTick), ECOLOGY_INTERVAL_TICKS);
        // The long sums are cast to int, so very large buckets wrap around rather than fail.
        int seedX = (int) (playerPos.getX() + bucket * 37L + attempt * 53L);
        int seedZ = (int) (playerPos.getZ() - bucket * 41L - attempt * 59L);
        int degrees = unsignedMod(terrainHash(terrainSeed, seedX, seedZ, 711), 360);
        int distanceRange = SPAWN_MAX_PLAYER_DISTANCE - SPAWN_MIN_PLAYER_DISTANCE + 1;
        int distance = SPAWN_MIN_PLAYER_DISTANCE
                + unsignedMod(terrainHash(terrainSeed, seedX, seedZ, 712), distanceRange);
        double radians = Math.toRadians(degrees);
        int x = Math.round((float) (playerPos.getX() + Math.cos(radians) * distance));
        int z = Math.round((float) (playerPos.getZ() + Math.sin(radians) * distance));
        return new BlockPos(x, 0, z);
    }

    static Candidate candidateForTest(ServerLevel level, BlockPos playerPos, int attempt, long absoluteTick) {
        return candidateLocationForPlayer(level, playerPos, attempt, absoluteTick).orElse(null);
    }

    static List<BlockPos> activeMarsLandingCoresForTest(ServerLevel level) {
        return activeMarsLandingCores(level);
    }

    /**
     * Mobs are gathered into a list before being discarded, which keeps the removals out of the
     * loop over the level's entities.
     */
    private static int cleanupExistingVanillaMarsMobs(ServerLevel level, boolean requireMarsDimension) {
        if (requireMarsDimension && !isMars(level)) {
            return 0;
        }

        int removed = 0;
        List<Mob> toRemove = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            // Aliens are excluded here by class, in addition to the namespace test in
            // isVanillaMobType.
            if (entity instanceof Mob mob && !(entity instanceof GreenAlien) && isVanillaMobType(entity.getType())) {
                toRemove.add(mob);
            }
        }
        for (Mob mob : toRemove) {
            mob.discard();
            removed++;
        }
        return removed;
    }

    private static int cullDaylightMarsAliens(ServerLevel level, boolean requireMarsDimension) {
        if ((requireMarsDimension && !isMars(level)) || isActiveTime(level)) {
            return 0;
        }

        int removed = 0;
        for (GreenAlien alien : aliens(level)) {
            explodeAndRemove(level, alien);
            removed++;
        }
        return removed;
    }

    private static void explodeAndRemove(ServerLevel level, GreenAlien alien) {
        // The blast is centred 0.6 above the alien's feet with the alien as its source. Passing
        // false means it starts no fire, and Level.ExplosionInteraction.NONE means it breaks no
        // blocks. The alien is then discarded whether or not the blast killed it.
        level.explode(
                alien,
                alien.getX(),
                alien.getY() + 0.6D,
                alien.getZ(),
                DAYLIGHT_EXPLOSION_RADIUS,
                false,
                Level.ExplosionInteraction.NONE
        );
        alien.discard();
    }

    private static int cullAliensNearMarsLanding(ServerLevel level) {
        List<BlockPos> landingCores = activeMarsLandingCores(level);
        if (landingCores.isEmpty()) {
            return 0;
        }

        int removed = 0;
        for (GreenAlien alien : aliens(level)) {
            // One core within 56 blocks of the alien's position is enough to discard that alien.
            if (landingCores.stream().anyMatch(landingCore ->
                    Vec3.atCenterOf(landingCore).distanceTo(alien.position()) <= LANDING_SAFE_RADIUS)) {
                alien.discard();
                removed++;
            }
        }
        return removed;
    }

    private static int cullExcessAliensNearPlayers(
            ServerLevel level,
            List<ServerPlayer> players,
            boolean requireMarsDimension
    ) {
        int removed = 0;
        for (ServerPlayer player : marsPlayers(players, requireMarsDimension)) {
            // Aliens within 72 blocks are sorted nearest first and the first four are kept. For
            // example, with six aliens in range, the two farthest are discarded. An alien in range
            // of two players is counted for both.
            List<GreenAlien> entries = aliensNear(level, player.position(), PLAYER_CAP_RADIUS).stream()
                    .sorted(Comparator.comparingDouble(alien -> alien.distanceToSqr(player)))
                    .toList();
            for (GreenAlien alien : entries.stream().skip(MAX_PER_PLAYER_RADIUS).toList()) {
                alien.discard();
                removed++;
            }
        }
        return removed;
    }

    private static int spawnMarsAliensNearPlayers(
            ServerLevel level,
            List<ServerPlayer> players,
            boolean requireMarsDimension
    ) {
        // Nothing spawns on peaceful difficulty or outside active time.
        if (level.getDifficulty() == Difficulty.PEACEFUL || !isActiveTime(level)) {
            return 0;
        }

        int spawned = 0;
        int terrainSeed = terrainSeed(level);
        // The clock is clamped to zero or more, so a negative clock rolls as bucket 0.
        long absoluteTick = Math.max(0L, level.getDefaultClockTime());
        for (ServerPlayer player : marsPlayers(players, requireMarsDimension)) {
            List<GreenAlien> nearby = aliensNear(level, player.position(), PLAYER_CAP_RADIUS);
            // Each player gets at most one spawn per pass, and only while fewer than four aliens
            // are in range.
            if (nearby.size() < MAX_PER_PLAYER_RADIUS
                    && spawnNearPlayer(level, player, terrainSeed, absoluteTick, nearby.size())) {
                spawned++;
            }
        }
        return spawned;
    }

    private static boolean spawnNearPlayer(
            ServerLevel level,
            ServerPlayer player,
            int terrainSeed,
            long absoluteTick,
            int nearbyAlienCount
    ) {
        BlockPos playerPos = BlockPos.containing(player.position());
        // The roll comes first, so a failed roll costs no terrain lookups.
        if (!spawnRoll(terrainSeed, playerPos, absoluteTick, nearbyAlienCount)) {
            return false;
        }

        // Up to ten columns are tried in order. The first one that yields a candidate with no
        // living alien within 8 blocks of its spawn point is used.
        for (int attempt = 0; attempt < SPAWN_ATTEMPTS_PER_PLAYER; attempt++) {
            Optional<Candidate> candidate = candidateLocationForPlayer(level, playerPos, attempt, absoluteTick);
            if (candidate.isEmpty() || !aliensNear(level, candidate.orElseThrow().spawn(), 8.0D).isEmpty()) {
                continue;
            }

            GreenAlien alien = PelnevioRegistries.GREEN_ALIEN.get().create(level, EntitySpawnReason.NATURAL);
            // If the entity type cannot create an instance, this player's spawn is abandoned
            // rather than retried at the next column.
            if (alien == null) {
                return false;
            }
            Vec3 spawn = candidate.orElseThrow().spawn();
            alien.snapTo(spawn.x, spawn.y, spawn.z);
            // Difficulty is measured at the ground block under the spawn point.
            alien.finalizeSpawn(level, level.getCurrentDifficultyAt(candidate.orElseThrow().ground()),
                    EntitySpawnReason.NATURAL, null);
            // The new alien faces the centre of the player's block.
            alien.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(playerPos));
            // A spawn is counted only if the level accepts the entity.
            return level.addFreshEntity(alien);
        }
        return false;
    }

    /**
     * The column comes from candidateColumn. It is rejected unless its chunk is loaded, its top
     * block is one of the five terrain blocks, it lies outside every landing safe zone, and the
     * two blocks above are plain air. The spawn point is the centre of the block directly above
     * the ground.
     */
    private static Optional<Candidate> candidateLocationForPlayer(
            ServerLevel level,
            BlockPos playerPos,
            int attempt,
            long absoluteTick
    ) {
        int terrainSeed = terrainSeed(level);
        long bucket = Math.floorDiv(Math.max(0L, absoluteTick), ECOLOGY_INTERVAL_TICKS);
        int seedX = (int) (playerPos.getX() + bucket * 37L + attempt * 53L);
        int seedZ = (int) (playerPos.getZ() - bucket * 41L - attempt * 59L);
        int degrees = unsignedMod(terrainHash(terrainSeed, seedX, seedZ, 711), 360);
        int distanceRange = SPAWN_MAX_PLAYER_DISTANCE - SPAWN_MIN_PLAYER_DISTANCE + 1;
        int distance = SPAWN_MIN_PLAYER_DISTANCE
                + unsignedMod(terrainHash(terrainSeed, seedX, seedZ, 712), distanceRange);
        BlockPos column = candidateColumn(terrainSeed, playerPos, attempt, absoluteTick);
        int x = column.getX();
        int z = column.getZ();
        BlockPos columnPos = new BlockPos(x, level.getMinY(), z);
        // Reading height or blocks in an unloaded chunk is avoided by rejecting the column.
        if (!level.hasChunkAt(columnPos)) {
            return Optional.empty();
        }

        // The WORLD_SURFACE heightmap gives the y just above the highest non-air block, so
        // subtracting one lands on that block.
        int groundY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        BlockPos ground = new BlockPos(x, groundY, z);
        if (!isAlienSpawnSurface(level.getBlockState(ground)) || inMarsLandingSafeZone(level, Vec3.atCenterOf(ground))) {
            return Optional.empty();
        }

        BlockPos foot = ground.above();
        BlockPos head = ground.above(2);
        // Only the plain air block passes, so both the foot and head cells must be plain air.
        if (!level.getBlockState(foot).is(Blocks.AIR) || !level.getBlockState(head).is(Blocks.AIR)) {
            return Optional.empty();
        }
        return Optional.of(new Candidate(ground, new Vec3(x + 0.5D, groundY + 1.0D, z + 0.5D)));
    }

    /**
     * The threshold is 420 with no nearby aliens and 120 otherwise, and the roll is the hash mod
     * 1000. The salt is 701 plus the count, so each count rolls independently. For example, a roll
     * of 300 spawns with zero aliens near but not with one.
     */
    private static boolean spawnRoll(int terrainSeed, BlockPos playerPos, long absoluteTick, int nearbyAlienCount) {
        long bucket = Math.floorDiv(Math.max(0L, absoluteTick), ECOLOGY_INTERVAL_TICKS);
        int threshold = nearbyAlienCount == 0 ? SPAWN_BASE_CHANCE_PER_THOUSAND : SPAWN_REINFORCE_CHANCE_PER_THOUSAND;
        int roll = unsignedMod(terrainHash(terrainSeed, (int) (playerPos.getX() + bucket * 23L),
                (int) (playerPos.getZ() - bucket * 31L), 701 + nearbyAlienCount), 1000);
        return roll < threshold;
    }

    private static boolean isAlienSpawnSurface(BlockState state) {
        return state.is(PelnevioTerrainBlocks.REGOLITH.get())
                || state.is(PelnevioTerrainBlocks.STONE.get())
                || state.is(PelnevioTerrainBlocks.BASALT.get())
                || state.is(PelnevioTerrainBlocks.IRON_OXIDE.get())
                || state.is(PelnevioTerrainBlocks.ICE_ORE.get());
    }

    private static boolean inMarsLandingSafeZone(ServerLevel level, Vec3 location) {
        return activeMarsLandingCores(level).stream()
                .anyMatch(core -> Vec3.atCenterOf(core).distanceTo(location) <= LANDING_SAFE_RADIUS);
    }

    /**
     * A core counts only if its record's active side is Mars, it has a Mars endpoint, that
     * endpoint is in this level's dimension, its chunk is loaded, and the block there is still a
     * launch core.
     */
    private static List<BlockPos> activeMarsLandingCores(ServerLevel level) {
        return PelnevioState.world(level).rockets().stream()
                .filter(record -> record.activeSide() == RocketTravelSide.MARS)
                .map(RocketStateRecord::mars)
                .flatMap(Optional::stream)
                .filter(endpoint -> endpoint.dimension().equals(level.dimension()))
                .map(RocketEndpoint::corePosition)
                .filter(level::hasChunkAt)
                .filter(core -> level.getBlockState(core).is(PelnevioStaticBlocks.LAUNCH_CORE.get()))
                .toList();
    }

    private static List<ServerPlayer> marsPlayers(List<ServerPlayer> players, boolean requireMarsDimension) {
        return players.stream()
                .filter(ServerPlayer::isAlive)
                .filter(player -> !requireMarsDimension || isMars(player.level()))
                .toList();
    }

    /**
     * Returns every living alien in the level, with no range limit.
     */
    private static List<GreenAlien> aliens(ServerLevel level) {
        return level.getEntities(PelnevioRegistries.GREEN_ALIEN.get(), LivingEntity::isAlive).stream()
                .map(GreenAlien.class::cast)
                .toList();
    }

    /**
     * The inflated box is a cube around the origin, and the squared-distance filter trims it to a
     * sphere of the given radius.
     */
    private static List<GreenAlien> aliensNear(ServerLevel level, Vec3 origin, double radius) {
        AABB bounds = new AABB(origin, origin).inflate(radius);
        double radiusSquared = radius * radius;
        return level.getEntities(
                        PelnevioRegistries.GREEN_ALIEN.get(),
                        bounds,
                        alien -> alien.isAlive() && alien.position().distanceToSqr(origin) <= radiusSquared)
                .stream()
                .toList();
    }

    /**
     * Only types in the minecraft namespace count, and MISC-category types are left alone, so
     * players and item entities are never treated as vanilla mobs.
     */
    private static boolean isVanillaMobType(EntityType<?> entityType) {
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        return "minecraft".equals(key.getNamespace())
                && entityType.getCategory() != MobCategory.MISC;
    }

    private static boolean shouldSuppressVanillaMobSpawn(
            ServerLevel level,
            EntityType<?> entityType,
            boolean requireMarsDimension
    ) {
        return (!requireMarsDimension || isMars(level)) && isVanillaMobType(entityType);
    }

    private static boolean isMars(Level level) {
        return level.dimension().equals(MarsDimensions.SURFACE);
    }

    private static int terrainSeed(ServerLevel level) {
        return terrainSeed(level.getSeed());
    }

    /**
     * The decimal text of the world seed is hashed one character at a time. For example, seed 42
     * hashes the characters '4' and '2'.
     */
    private static int terrainSeed(long worldSeed) {
        String seedText = Long.toString(worldSeed);
        return seedText.isEmpty() ? TERRAIN_SEED_FALLBACK : hashStringToUint32(seedText);
    }

    /**
     * The result depends only on its four inputs, so the same seed, position, bucket and salt
     * always give the same value. The salts 711, 712 and 701 plus count keep the angle, distance
     * and roll streams apart.
     */
    private static int terrainHash(int terrainSeed, int x, int z, int salt) {
        int hash = terrainSeed;
        hash ^= x * 0x165667B1;
        hash ^= z * 0x27D4EB2F;
        hash ^= salt * 0x55FDC781;
        hash = (hash ^ (hash >>> 13)) * 0x4BF19F61;
        return hash ^ (hash >>> 16);
    }

    /**
     * Each character is XORed in and then multiplied, with int overflow wrapping. Callers read the
     * result as unsigned through unsignedMod.
     */
    private static int hashStringToUint32(String text) {
        int hash = 0x811C9DC5;
        for (int i = 0; i < text.length(); i++) {
            hash ^= text.charAt(i);
            hash *= 0x01000193;
        }
        return hash;
    }

    /**
     * The int is read as an unsigned 32-bit value, so the result always lies in 0 to divisor minus
     * 1. For example, -1 becomes 4294967295, and mod 360 that gives 255.
     */
    private static int unsignedMod(int value, int divisor) {
        return (int) (Integer.toUnsignedLong(value) % divisor);
    }

    /**
     * Holds per-stage counts for one pass. When daylightRemoved is nonzero, the last three counts
     * are zero because the pass stopped early.
     */
    public record UpdateResult(
            int vanillaRemoved,
            int daylightRemoved,
            int landingRemoved,
            int excessRemoved,
            int spawned
    ) {
        private static UpdateResult empty() {
            return new UpdateResult(0, 0, 0, 0, 0);
        }
    }

    /**
     * Pairs the ground block, which sets local difficulty, with the spawn point one block above
     * its centre.
     */
    public record Candidate(BlockPos ground, Vec3 spawn) {
        public Candidate {
            Objects.requireNonNull(ground, "ground");
            Objects.requireNonNull(spawn, "spawn");
        }
    }
}
