/*
 * Registers and runs one NeoForge GameTest that checks the Mars alien ecology end to end: Green
 * Alien registration values, vanilla mob suppression, daylight cleanup, culling near rocket
 * landing cores, laser hits on a mob and on a block, and the distance of a night spawn. register
 * wraps marsAlienEcology in AlienEcologyGameTestInstance, whose run hook calls it.
 * marsAlienEcology chains the stages with nested two-tick runAfterDelay callbacks; each stage
 * builds a small fixture record, then asserts on the counters of MarsAlienEcology.UpdateResult.
 * The stages share one level, its default clock and the rocket state, so their order matters, and
 * any failure throws helper.assertionException.
 */
package com.pelnevio.alien;

import com.google.gson.JsonElement;
import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.content.PelnevioTerrainBlocks;
import com.pelnevio.registry.PelnevioRegistries;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketId;
import com.pelnevio.state.RocketLifecycleState;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RocketTravelSide;
import com.pelnevio.world.MarsDimensions;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class MarsAlienGameTests {
    /**
     * Vanilla structure used as the test structure; every block the stages rely on (obsidian,
     * launch cores, regolith) is placed by the test itself.
     */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("bastion/blocks/air");

    private MarsAlienGameTests() {
    }

    /**
     * Registers an empty AllOf environment as pelnevio:mars_alien_environment and one test,
     * pelnevio:mars_alien_ecology, that uses it.
     */
    public static void register(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                id("mars_alien_environment"),
                new TestEnvironmentDefinition.AllOf()
        );
        // 240 is the tick budget that the codec check reads back as max_ticks; the five chained
        // two-tick delays use about ten of those ticks.
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData(
                environment,
                EMPTY_STRUCTURE,
                240,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0
        );
        event.registerTest(id("mars_alien_ecology"), new AlienEcologyGameTestInstance(data));
    }

    /**
     * All ids share the pelnevio namespace, so "mars_alien_ecology" becomes
     * pelnevio:mars_alien_ecology.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("pelnevio", path);
    }

    /**
     * Synchronous checks run first. Each later stage waits two ticks after its fixture is built,
     * so spawned entities and placed blocks are in the level before updateForTest inspects it.
     */
    private static void marsAlienEcology(GameTestHelper helper) {
        assertGameTestCodecEncodes(helper);
        ServerLevel level = helper.getLevel();
        // Discards only aliens, lasers, zombies and ravagers, so other mobs already in the level
        // remain.
        clearTestEntities(level);
        // Normal difficulty keeps Peaceful from discarding the zombie and ravager that later
        // stages spawn.
        level.getServer().setDifficulty(Difficulty.NORMAL, true);

        assertRegistration(helper, level);
        assertVanillaSuppression(helper, level);

        // The daylight stage sets the clock to day; the landing stage below moves it back to night
        // before its update runs.
        helper.runAfterDelay(2L, () -> {
            clearTestEntities(level);
            DaylightFixture daylightFixture = prepareDaylightFixture(helper, level);
            helper.runAfterDelay(2L, () -> {
                assertDaylightCleanup(helper, level, daylightFixture);

                clearTestEntities(level);
                LandingFixture landingFixture = prepareLandingSafeFixture(helper, level);
                helper.runAfterDelay(2L, () -> {
                    assertLandingSafeCull(helper, level, landingFixture);

                    // prepareProjectileAttack clears entities itself; it also clears a block lane
                    // that overlaps the second landing core left by the previous stage.
                    ProjectileFixture projectileFixture = prepareProjectileAttack(helper, level);
                    helper.runAfterDelay(2L, () -> {
                        assertProjectileTargetIndexed(helper, level, projectileFixture);
                        // The laser is ticked by hand instead of waiting for server ticks, so its
                        // collision resolves inside this callback.
                        tickProjectile(helper, projectileFixture.attackLaser(), 12, "target collision");
                        assertProjectileHit(helper, level, projectileFixture);

                        // Reuses the owner alien from the mob hit, which is still alive because
                        // the laser never damaged it.
                        BlockProjectileFixture blockProjectile = prepareProjectileBlockHit(helper, level, projectileFixture.owner());
                        tickProjectile(helper, blockProjectile.projectile(), 6, "block collision");
                        assertProjectileBlockHit(helper, blockProjectile);

                        clearTestEntities(level);
                        NightSpawnContext nightSpawn = prepareNightSpawn(helper, level);
                        assertNightSpawnDistance(helper, nightSpawn);
                        // One more delay before succeed lets the night spawn settle, then removes
                        // it so nothing survives the test.
                        helper.runAfterDelay(2L, () -> {
                            clearTestEntities(level);
                            helper.succeed();
                        });
                    });
                });
            });
        });
    }

    /**
     * Builds a TestData like the one in register, but inside a direct holder, and encodes it
     * through GameTestInstance.DIRECT_CODEC. getOrThrow turns an encode error into an exception.
     * The JSON must contain max_ticks, or the tick budget would be lost on a round trip.
     */
    private static void assertGameTestCodecEncodes(GameTestHelper helper) {
        Holder<TestEnvironmentDefinition<?>> environment = Holder.direct(
                new TestEnvironmentDefinition.AllOf()
        );
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData(
                environment,
                EMPTY_STRUCTURE,
                240,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0
        );
        AlienEcologyGameTestInstance instance = new AlienEcologyGameTestInstance(data);
        try {
            JsonElement encoded = GameTestInstance.DIRECT_CODEC.encodeStart(JsonOps.INSTANCE, instance).getOrThrow();
            if (!encoded.getAsJsonObject().has("max_ticks")) {
                throw helper.assertionException(Component.literal(
                        "Pelnevio alien GameTest codec omitted max_ticks: " + encoded
                ));
            }
        } catch (RuntimeException exception) {
            throw helper.assertionException(Component.literal(
                    "Pelnevio alien GameTest codec failed: " + exception.getMessage()
            ));
        }
    }

    /**
     * Creates the entity without adding it to the level, checks the hitbox size and the base
     * attribute values within 0.001, then discards it.
     */
    private static void assertRegistration(GameTestHelper helper, ServerLevel level) {
        EntityType<GreenAlien> type = PelnevioRegistries.GREEN_ALIEN.get();
        GreenAlien alien = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (alien == null) {
            throw helper.assertionException(Component.literal("Green Alien entity type did not create an entity"));
        }
        assertDoubleEquals(helper, 0.58D, type.getWidth(), 0.001D, "Green Alien collision width");
        assertDoubleEquals(helper, 1.85D, type.getHeight(), 0.001D, "Green Alien collision height");
        assertDoubleEquals(helper, 18.0D, alien.getAttributeValue(Attributes.MAX_HEALTH), 0.001D, "Green Alien HP");
        assertDoubleEquals(helper, 0.25D, alien.getAttributeValue(Attributes.MOVEMENT_SPEED), 0.001D, "Green Alien speed");
        assertDoubleEquals(helper, 28.0D, alien.getAttributeValue(Attributes.FOLLOW_RANGE), 0.001D, "Green Alien follow range");
        alien.discard();
    }

    /**
     * Needs a non-Mars level. The boolean argument is true in the non-Mars checks, where nothing
     * may change, and false in every other call, where Mars behaviour is expected: zombies
     * suppressed, Green Aliens allowed.
     */
    private static void assertVanillaSuppression(GameTestHelper helper, ServerLevel level) {
        if (level.dimension().equals(MarsDimensions.SURFACE)) {
            throw helper.assertionException(Component.literal("Mars-only gate test must run in a non-Mars GameTest level"));
        }
        if (MarsAlienEcology.shouldSuppressVanillaMobSpawnForTest(level, EntityTypes.ZOMBIE, true)) {
            throw helper.assertionException(Component.literal("Non-Mars Zombie spawn should remain unchanged"));
        }
        assertUpdateEmpty(helper, MarsAlienEcology.updateForTest(level, List.of(), true), "non-Mars gated ecology update");
        if (!MarsAlienEcology.shouldSuppressVanillaMobSpawnForTest(level, EntityTypes.ZOMBIE, false)) {
            throw helper.assertionException(Component.literal("Vanilla Zombie spawn should be suppressible on Mars"));
        }
        if (MarsAlienEcology.shouldSuppressVanillaMobSpawnForTest(level, PelnevioRegistries.GREEN_ALIEN.get(), false)) {
            throw helper.assertionException(Component.literal("Green Alien spawn should not be suppressed by Mars cleanup"));
        }

        // The zombie is spawned at relative (1,2,1). The cleanup count must be exactly 1, so no
        // other vanilla mob may be present when the update runs.
        Zombie zombie = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(1, 2, 1), EntitySpawnReason.MOB_SUMMONED);
        MarsAlienEcology.UpdateResult result = MarsAlienEcology.updateForTest(level, List.of(), false);
        assertEquals(helper, 1, result.vanillaRemoved(), "vanilla cleanup count");
        if (!zombie.isRemoved()) {
            throw helper.assertionException(Component.literal("Vanilla Zombie should be removed by Mars cleanup"));
        }
    }

    /**
     * 13000 is a night tick. The player position is searched until the spawn roll for attempt 0
     * passes, then the candidate column is built so that exactly one alien spawns.
     */
    private static NightSpawnContext prepareNightSpawn(GameTestHelper helper, ServerLevel level) {
        clearTestEntities(level);
        long nightTick = 13000L;
        setDefaultClockTime(level, nightTick);
        BlockPos basePlayerPos = helper.absolutePos(new BlockPos(80, 130, 80));
        BlockPos selectedPlayerPos = findPassingPlayerPos(helper, level, nightTick, basePlayerPos);
        ServerPlayer player = mockSurvivalPlayer(helper, Vec3.atBottomCenterOf(selectedPlayerPos));
        // atBottomCenterOf puts the player at the block's x+0.5, y, z+0.5, so BlockPos.containing
        // gives back the selected block.
        BlockPos playerPos = BlockPos.containing(player.position());
        // The clock is read back rather than reusing 13000, because setDefaultClockTime changes
        // nothing in a dimension without a default clock.
        long ecologyTick = level.getDefaultClockTime();
        int seed = MarsAlienEcology.terrainSeedForTest(level.getSeed());
        if (!MarsAlienEcology.spawnRollForTest(seed, playerPos, ecologyTick, 0)) {
            throw helper.assertionException(Component.literal(
                    "night alien spawn roll did not pass for selected player position "
                            + playerPos.toShortString() + " at tick " + ecologyTick
            ));
        }
        BlockPos candidateColumn = MarsAlienEcology.candidateColumn(seed, playerPos, 0, ecologyTick);
        // Only x and z come from the ecology's column choice; the ground is fixed at y 70 and
        // prepared as regolith with open air above.
        BlockPos ground = new BlockPos(candidateColumn.getX(), 70, candidateColumn.getZ());
        prepareAlienSpawnColumn(level, ground);
        // Confirms that the ecology's own lookup lands on the prepared ground before the spawn
        // runs; the message prints the clock to help trace a mismatch.
        MarsAlienEcology.Candidate resolvedCandidate = MarsAlienEcology.candidateForTest(level, playerPos, 0, ecologyTick);
        if (resolvedCandidate == null || !resolvedCandidate.ground().equals(ground)) {
            throw helper.assertionException(Component.literal(
                    "night alien candidate was not prepared: expected " + ground.toShortString()
                            + ", found " + (resolvedCandidate == null ? "none" : resolvedCandidate.ground().toShortString())
                            + ", clock=" + level.getDefaultClockTime()
            ));
        }
        MarsAlienEcology.UpdateResult spawned = MarsAlienEcology.updateForTest(level, List.of(player), false);
        assertEquals(helper, 1, spawned.spawned(), "night alien spawn count");
        return new NightSpawnContext(player, playerPos, ground);
    }

    /**
     * Measures from the expected spawn point, the block centre one above ground, not from the
     * spawned entity. The distance is 3D, so the height gap between player and ground counts
     * toward the 34 to 57.5 band.
     */
    private static void assertNightSpawnDistance(GameTestHelper helper, NightSpawnContext context) {
        Vec3 spawnedPosition = new Vec3(
                context.ground().getX() + 0.5D,
                context.ground().getY() + 1.0D,
                context.ground().getZ() + 0.5D
        );
        double distance = spawnedPosition.distanceTo(context.player().position());
        double minDistance = 34.0D;
        double maxDistance = 57.5D;
        if (distance < minDistance || distance > maxDistance) {
            throw helper.assertionException(Component.literal(
                    "Alien spawned outside Bedrock distance band: " + distance
            ));
        }
    }

    /**
     * The alien stands at relative (12,131,12), directly on the obsidian at (12,130,12). The clock
     * is set to 2000, a day tick, so the next update should remove the alien and leave the block
     * it stood on.
     */
    private static DaylightFixture prepareDaylightFixture(GameTestHelper helper, ServerLevel level) {
        clearTestEntities(level);
        BlockPos protectedBlock = helper.absolutePos(new BlockPos(12, 130, 12));
        GreenAlien alien = spawnLandingAlien(helper, level, new BlockPos(12, 131, 12));
        setDefaultClockTime(level, 2000L);
        level.setBlock(protectedBlock, Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
        return new DaylightFixture(alien, protectedBlock);
    }

    /**
     * Exactly one daylight removal is expected. The obsidian must remain, showing that removal
     * during daylight does not break terrain.
     */
    private static void assertDaylightCleanup(GameTestHelper helper, ServerLevel level, DaylightFixture fixture) {
        MarsAlienEcology.UpdateResult daylight = MarsAlienEcology.updateForTest(level, List.of(), false);
        assertEquals(helper, 1, daylight.daylightRemoved(), "daylight alien cleanup count");
        if (!fixture.alien().isRemoved()) {
            throw helper.assertionException(Component.literal("Daylight should remove active Green Aliens"));
        }
        if (!level.getBlockState(fixture.protectedBlock()).is(Blocks.OBSIDIAN)) {
            throw helper.assertionException(Component.literal("Daylight cue should not break blocks"));
        }
    }

    /**
     * Rocket ids are derived from fixed keys, so stale records from an earlier run are removed
     * first and cannot raise the active core count. The cores are 57 blocks apart on x, and only
     * the second has an alien one block above it. The check therefore requires culling at more
     * than the first core.
     */
    private static LandingFixture prepareLandingSafeFixture(GameTestHelper helper, ServerLevel level) {
        clearTestEntities(level);
        // Moves the clock back to night so this update runs at a different tick from the daylight
        // stage's.
        setDefaultClockTime(level, 13000L);
        RocketId firstRocketId = rocketId("pelnevio-alien-landing-safe-first");
        RocketId secondRocketId = rocketId("pelnevio-alien-landing-safe-second");
        PelnevioState.world(level).removeRocket(firstRocketId);
        PelnevioState.world(level).removeRocket(secondRocketId);
        BlockPos firstCore = prepareLandingCore(helper, new BlockPos(-53, 130, 4));
        BlockPos secondCore = prepareLandingCore(helper, new BlockPos(4, 130, 4));
        putMarsRocket(level, firstRocketId, firstCore, Direction.NORTH);
        putMarsRocket(level, secondRocketId, secondCore, Direction.SOUTH);
        GreenAlien secondAlien = spawnLandingAlien(helper, level, new BlockPos(4, 131, 4));
        return new LandingFixture(firstRocketId, secondRocketId, secondAlien);
    }

    /**
     * Before the update, exactly two active cores and one live alien are required, with
     * diagnostics if the alien vanished during the delay. The finally block removes both rocket
     * records even when an assertion fails, so later stages and runs start without them.
     */
    private static void assertLandingSafeCull(GameTestHelper helper, ServerLevel level, LandingFixture fixture) {
        try {
            assertEquals(helper, 2, MarsAlienEcology.activeMarsLandingCoresForTest(level).size(), "landing safe fixture active core count");
            if (allAliens(level).size() != 1) {
                throw helper.assertionException(Component.literal(
                        "landing safe fixture alien count expected 1, found " + allAliens(level).size()
                                + "; fixture removed=" + fixture.secondAlien().isRemoved()
                                + "; fixture=" + shortPosition(fixture.secondAlien().position())
                                + "; visible=" + allAlienPositions(level)
                ));
            }
            MarsAlienEcology.UpdateResult result = MarsAlienEcology.updateForTest(level, List.of(), false);
            assertEquals(helper, 1, result.landingRemoved(), "landing safe alien cleanup count");
            if (!fixture.secondAlien().isRemoved()) {
                throw helper.assertionException(Component.literal("Every active Mars landing safe radius should remove Green Aliens"));
            }
        } finally {
            PelnevioState.world(level).removeRocket(fixture.firstRocketId());
            PelnevioState.world(level).removeRocket(fixture.secondRocketId());
        }
    }

    /**
     * The owner is at relative (4,130,4) and the target 8 blocks east. Both have AI and gravity
     * off so they stay where they were placed. The lane is cleared and their chunks forced before
     * they are added.
     */
    private static ProjectileFixture prepareProjectileAttack(GameTestHelper helper, ServerLevel level) {
        clearTestEntities(level);
        BlockPos ownerPos = helper.absolutePos(new BlockPos(4, 130, 4));
        BlockPos targetPos = ownerPos.east(8);
        forceChunk(level, ownerPos);
        forceChunk(level, targetPos);
        clearProjectileLane(level, ownerPos, targetPos);
        GreenAlien owner = PelnevioRegistries.GREEN_ALIEN.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        Ravager target = EntityTypes.RAVAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (owner == null || target == null) {
            throw helper.assertionException(Component.literal("Projectile test entities could not be created"));
        }
        owner.setNoAi(true);
        owner.setNoGravity(true);
        target.setNoAi(true);
        target.setNoGravity(true);
        owner.snapTo(ownerPos.getX() + 0.5D, ownerPos.getY(), ownerPos.getZ() + 0.5D);
        target.snapTo(targetPos.getX() + 0.5D, targetPos.getY(), targetPos.getZ() + 0.5D);
        if (!level.addFreshEntity(owner) || !level.addFreshEntity(target)) {
            throw helper.assertionException(Component.literal("Projectile test entities could not be added to the level"));
        }

        // After aiming at the target's eyes, rightHand is look rotated in the horizontal plane:
        // for look ≈ (1,0,0) (east) it is (0,0,1). The laser origin, measured from 0.35 below eye
        // height, must then sit about 0.65 forward and 0.35 to the right, within 0.08 each.
        owner.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        Vec3 look = owner.getViewVector(1.0F).normalize();
        Vec3 rightHand = new Vec3(-look.z, 0.0D, look.x).normalize();
        Vec3 expectedBase = owner.position().add(0.0D, owner.getEyeHeight() - 0.35D, 0.0D);
        Vec3 originOffset = owner.laserOriginForTest().subtract(expectedBase);
        assertDoubleEquals(helper, 0.35D, originOffset.dot(rightHand), 0.08D, "Alien laser right-hand offset");
        assertDoubleEquals(helper, 0.65D, originOffset.dot(look), 0.08D, "Alien laser forward offset");

        // The spawned laser must still be live, in this level and weightless, so the straight
        // manual ticking later can reach the target. Both healths are captured now for the damage
        // check.
        owner.performRangedAttack(target, 1.0F);
        if (!owner.lastLaserSpawnedForTest()) {
            throw helper.assertionException(Component.literal("Green Alien performRangedAttack did not spawn a laser"));
        }
        AlienLaserProjectile spawnedLaser = owner.lastLaserForTest();
        if (spawnedLaser == null || spawnedLaser.level() != level || spawnedLaser.isRemoved()) {
            throw helper.assertionException(Component.literal("Green Alien performRangedAttack did not keep a live laser"));
        }
        if (!spawnedLaser.isNoGravity()) {
            throw helper.assertionException(Component.literal("Alien laser attack projectile should have no gravity"));
        }
        return new ProjectileFixture(owner, target, spawnedLaser, owner.getHealth(), target.getHealth());
    }

    /**
     * Queries the level's entity index around the target, excluding the owner, so a failed hit can
     * be told apart from a target the collision search cannot find.
     */
    private static void assertProjectileTargetIndexed(GameTestHelper helper, ServerLevel level, ProjectileFixture fixture) {
        if (level.getEntities(fixture.owner(), fixture.target().getBoundingBox().inflate(1.0D), entity -> entity == fixture.target()).isEmpty()) {
            throw helper.assertionException(Component.literal("Projectile target was not discoverable in the level entity index"));
        }
    }

    /**
     * The laser must be gone and no other live laser may remain. The owner's health must be
     * unchanged and the target must have lost 3 within 0.1; for example, a ravager at 100 must end
     * at 97.
     */
    private static void assertProjectileHit(GameTestHelper helper, ServerLevel level, ProjectileFixture fixture) {
        if (fixture.attackLaser().isAlive()) {
            throw helper.assertionException(Component.literal(
                    "Alien laser did not despawn after ticking into target: laser="
                            + shortPosition(fixture.attackLaser().position())
                            + ", delta=" + shortPosition(fixture.attackLaser().getDeltaMovement())
                            + ", tick=" + fixture.attackLaser().tickCount
                            + ", target=" + shortPosition(fixture.target().position())
                            + ", targetHealth=" + fixture.target().getHealth()
            ));
        }
        if (!lasers(level).isEmpty()) {
            throw helper.assertionException(Component.literal("Alien laser hit left a live projectile in the level"));
        }
        assertDoubleEquals(helper, fixture.ownerHealthBefore(), fixture.owner().getHealth(), 0.1D, "Alien laser owner self-hit immunity");
        assertDoubleEquals(helper, fixture.targetHealthBefore() - 3.0F, fixture.target().getHealth(), 0.1D, "Alien laser live collision damage");
    }

    /**
     * The origin is relative (22,130,4) and the barrier 4 blocks east and one up. The lane is
     * cleared before the obsidian is placed, since clearing afterwards would erase it. The laser
     * starts at the barrier's centre height and flies along +x into it.
     */
    private static BlockProjectileFixture prepareProjectileBlockHit(
            GameTestHelper helper,
            ServerLevel level,
            GreenAlien owner
    ) {
        BlockPos originBlock = helper.absolutePos(new BlockPos(22, 130, 4));
        BlockPos barrier = originBlock.east(4).above();
        forceChunk(level, originBlock);
        forceChunk(level, barrier);
        clearProjectileLane(level, originBlock, barrier);
        level.setBlock(barrier, Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
        Vec3 origin = new Vec3(originBlock.getX() + 0.5D, barrier.getY() + 0.5D, originBlock.getZ() + 0.5D);
        AlienLaserProjectile projectile = new AlienLaserProjectile(level, owner, origin, new Vec3(1.0D, 0.0D, 0.0D));
        if (!level.addFreshEntity(projectile)) {
            throw helper.assertionException(Component.literal("Alien laser block fixture could not spawn projectile"));
        }
        return new BlockProjectileFixture(projectile, barrier);
    }

    /**
     * The block stays obsidian, which shows the laser's block collision does not break terrain.
     */
    private static void assertProjectileBlockHit(GameTestHelper helper, BlockProjectileFixture fixture) {
        if (fixture.projectile().isAlive()) {
            throw helper.assertionException(Component.literal("Alien laser did not despawn after ticking into block"));
        }
        if (!helper.getLevel().getBlockState(fixture.block()).is(Blocks.OBSIDIAN)) {
            throw helper.assertionException(Component.literal("Alien laser block collision should not destroy terrain"));
        }
    }

    /**
     * Calls tick directly up to maxTicks times and stops as soon as the laser dies. The limits are
     * 12 ticks for the 8-block target and 6 for the 4-block barrier. A laser still alive after
     * that fails with its position and velocity.
     */
    private static void tickProjectile(GameTestHelper helper, AlienLaserProjectile projectile, int maxTicks, String context) {
        for (int tick = 0; tick < maxTicks && projectile.isAlive(); tick++) {
            projectile.tick();
        }
        if (projectile.isAlive()) {
            throw helper.assertionException(Component.literal(
                    "Alien laser did not resolve " + context + " after " + maxTicks + " manual ticks; laser="
                            + shortPosition(projectile.position())
                            + ", delta=" + shortPosition(projectile.getDeltaMovement())
            ));
        }
    }

    /**
     * First scans a 128×128 x/z grid at the base height (16384 positions). It then walks offsets
     * 128 to 1023 along x, adding offset/8 on z, so offset 200 gives (+200, +25). It returns the
     * first position whose attempt-0 roll passes, and the visiting order is always the same.
     */
    private static BlockPos findPassingPlayerPos(GameTestHelper helper, ServerLevel level, long absoluteTick, BlockPos base) {
        int seed = MarsAlienEcology.terrainSeedForTest(level.getSeed());
        for (int xOffset = 0; xOffset < 128; xOffset++) {
            for (int zOffset = 0; zOffset < 128; zOffset++) {
                BlockPos candidate = base.offset(xOffset, 0, zOffset);
                if (MarsAlienEcology.spawnRollForTest(seed, candidate, absoluteTick, 0)) {
                    return candidate;
                }
            }
        }
        for (int offset = 128; offset < 1024; offset++) {
            BlockPos candidate = base.offset(offset, 0, offset / 8);
            if (MarsAlienEcology.spawnRollForTest(seed, candidate, absoluteTick, 0)) {
                return candidate;
            }
        }
        throw helper.assertionException(Component.literal(
                "No deterministic night alien spawn-roll fixture found near " + base.toShortString() + " at tick " + absoluteTick
        ));
    }

    /**
     * After snapTo, the chunk source is told the player moved so the server tracks it at its new
     * position.
     */
    private static ServerPlayer mockSurvivalPlayer(GameTestHelper helper, Vec3 position) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        player.snapTo(position.x, position.y, position.z, 0.0F, 0.0F);
        helper.getLevel().getChunkSource().move(player);
        return player;
    }

    /**
     * Puts regolith at the ground block and air in every block above it up to the level's maximum
     * y, so the column is open overhead.
     */
    private static void prepareAlienSpawnColumn(ServerLevel level, BlockPos ground) {
        forceChunk(level, ground);
        level.setBlock(ground, PelnevioTerrainBlocks.REGOLITH.get().defaultBlockState(), Block.UPDATE_ALL);
        BlockPos.MutableBlockPos scan = ground.mutable();
        for (int y = ground.getY() + 1; y < level.getMaxY(); y++) {
            scan.set(ground.getX(), y, ground.getZ());
            level.setBlock(scan, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Clears a box from one block before the lower x to one block past the higher x, four layers
     * up from start's y and one block either side of start's z. The 8-block mob lane spans 11
     * columns, so it clears 11×4×3 = 132 blocks.
     */
    private static void clearProjectileLane(ServerLevel level, BlockPos start, BlockPos end) {
        int minX = Math.min(start.getX(), end.getX()) - 1;
        int maxX = Math.max(start.getX(), end.getX()) + 1;
        for (int x = minX; x <= maxX; x++) {
            for (int y = start.getY(); y <= start.getY() + 3; y++) {
                for (int z = start.getZ() - 1; z <= start.getZ() + 1; z++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    private static void clearTestEntities(ServerLevel level) {
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof GreenAlien
                    || entity instanceof AlienLaserProjectile
                    || entity.getType() == EntityTypes.ZOMBIE
                    || entity.getType() == EntityTypes.RAVAGER) {
                entity.discard();
            }
        }
    }

    /**
     * The bounding box narrows the query first; the predicate then keeps live aliens within the
     * true sphere of the given radius.
     */
    private static List<GreenAlien> aliensNear(ServerLevel level, Vec3 center, double radius) {
        return level.getEntities(
                PelnevioRegistries.GREEN_ALIEN.get(),
                new AABB(center, center).inflate(radius),
                alien -> alien.isAlive() && alien.position().distanceToSqr(center) <= radius * radius
        );
    }

    /**
     * Formats every live alien's position for failure messages.
     */
    private static String allAlienPositions(ServerLevel level) {
        return allAliens(level).stream()
                .map(alien -> shortPosition(alien.position()))
                .toList()
                .toString();
    }

    /**
     * Counts live Green Aliens anywhere in the level, not only near the fixture.
     */
    private static List<GreenAlien> allAliens(ServerLevel level) {
        return level.getEntities(PelnevioRegistries.GREEN_ALIEN.get(), LivingEntity::isAlive)
                .stream()
                .map(GreenAlien.class::cast)
                .toList();
    }

    /**
     * Scans all entities so a stray laser anywhere in the level is counted.
     */
    private static List<AlienLaserProjectile> lasers(ServerLevel level) {
        List<AlienLaserProjectile> result = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof AlienLaserProjectile laser && laser.isAlive()) {
                result.add(laser);
            }
        }
        return result;
    }

    /**
     * Locale.ROOT keeps the decimal point a dot, giving strings like "12.5,131.0,4.5".
     */
    private static String shortPosition(Vec3 position) {
        return String.format(
                Locale.ROOT,
                "%.1f,%.1f,%.1f",
                position.x,
                position.y,
                position.z
        );
    }

    /**
     * Sets the total ticks of the dimension's default clock through the server clock manager. It
     * does nothing if the dimension has no default clock.
     */
    private static void setDefaultClockTime(ServerLevel level, long ticks) {
        level.dimensionType().defaultClock()
                .ifPresent(clock -> level.getServer().clockManager().setTotalTicks(clock, ticks));
    }

    /**
     * floorDiv rounds toward negative infinity, so x = -1 maps to chunk -1 instead of 0. getChunk
     * then loads the forced chunk right away.
     */
    private static void forceChunk(ServerLevel level, BlockPos pos) {
        int chunkX = Math.floorDiv(pos.getX(), 16);
        int chunkZ = Math.floorDiv(pos.getZ(), 16);
        level.setChunkForced(chunkX, chunkZ, true);
        level.getChunk(chunkX, chunkZ);
    }

    /**
     * Places a launch core block at the absolute position of the given relative position, after
     * forcing its chunk.
     */
    private static BlockPos prepareLandingCore(GameTestHelper helper, BlockPos relativePos) {
        BlockPos core = helper.absolutePos(relativePos);
        forceChunk(helper.getLevel(), core);
        helper.getLevel().setBlock(core, PelnevioStaticBlocks.LAUNCH_CORE.get().defaultBlockState(), Block.UPDATE_ALL);
        return core;
    }

    /**
     * Spawns a Green Alien at the centre of a relative block with its AI left on.
     */
    private static GreenAlien spawnLandingAlien(GameTestHelper helper, ServerLevel level, BlockPos relativePos) {
        BlockPos absolutePos = helper.absolutePos(relativePos);
        forceChunk(level, absolutePos);
        GreenAlien alien = PelnevioRegistries.GREEN_ALIEN.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        if (alien == null) {
            throw helper.assertionException(Component.literal("Green Alien fixture could not be created"));
        }
        alien.snapTo(absolutePos.getX() + 0.5D, absolutePos.getY(), absolutePos.getZ() + 0.5D);
        if (!level.addFreshEntity(alien)) {
            throw helper.assertionException(Component.literal("Green Alien fixture could not be spawned"));
        }
        return alien;
    }

    /**
     * nameUUIDFromBytes gives the same UUID for the same key, so every run targets the same rocket
     * records.
     */
    private static RocketId rocketId(String key) {
        return new RocketId(UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Both endpoints point at the core in the current dimension, with side MARS and state ON_MARS.
     * These records are what activeMarsLandingCoresForTest counts in the landing stage.
     */
    private static void putMarsRocket(ServerLevel level, RocketId rocketId, BlockPos core, Direction direction) {
        PelnevioState.world(level).putRocket(new RocketStateRecord(
                rocketId,
                Optional.empty(),
                Optional.empty(),
                new RocketEndpoint(level.dimension(), core),
                Optional.of(new RocketEndpoint(level.dimension(), core)),
                direction,
                RocketTravelSide.MARS,
                RocketLifecycleState.ON_MARS,
                List.of()
        ));
    }

    /**
     * Integer equality check that reports both values under the given context label.
     */
    private static void assertEquals(GameTestHelper helper, int expected, int actual, String context) {
        if (expected != actual) {
            throw helper.assertionException(Component.literal(context + " expected " + expected + ", found " + actual));
        }
    }

    /**
     * Requires all five UpdateResult counters to be zero.
     */
    private static void assertUpdateEmpty(GameTestHelper helper, MarsAlienEcology.UpdateResult result, String context) {
        assertEquals(helper, 0, result.vanillaRemoved(), context + " vanilla");
        assertEquals(helper, 0, result.daylightRemoved(), context + " daylight");
        assertEquals(helper, 0, result.landingRemoved(), context + " landing");
        assertEquals(helper, 0, result.excessRemoved(), context + " excess");
        assertEquals(helper, 0, result.spawned(), context + " spawned");
    }

    private static void assertDoubleEquals(
            GameTestHelper helper,
            double expected,
            double actual,
            double tolerance,
            String context
    ) {
        // The check is inclusive: a difference equal to the tolerance passes.
        if (Math.abs(expected - actual) > tolerance) {
            throw helper.assertionException(Component.literal(context + " expected " + expected + ", found " + actual));
        }
    }

    /**
     * Carries the mock player and the prepared ground so the distance check can rebuild the spawn
     * point.
     */
    private record NightSpawnContext(
            ServerPlayer player,
            BlockPos playerPos,
            BlockPos ground
    ) {
    }

    /**
     * Pairs the daylight alien with the obsidian block that must survive its removal.
     */
    private record DaylightFixture(
            GreenAlien alien,
            BlockPos protectedBlock
    ) {
    }

    /**
     * Keeps both rocket ids for the finally cleanup and the one alien expected to be culled.
     */
    private record LandingFixture(
            RocketId firstRocketId,
            RocketId secondRocketId,
            GreenAlien secondAlien
    ) {
    }

    /**
     * The healths were captured right after the attack, before any manual tick, so they are the
     * baseline for the damage and self-hit checks.
     */
    private record ProjectileFixture(
            GreenAlien owner,
            LivingEntity target,
            AlienLaserProjectile attackLaser,
            float ownerHealthBefore,
            float targetHealthBefore
    ) {
    }

    /**
     * Holds the laser and the obsidian barrier it must hit without destroying.
     */
    private record BlockProjectileFixture(
            AlienLaserProjectile projectile,
            BlockPos block
    ) {
    }

    /**
     * A GameTestInstance whose codec stores only its TestData, so encoding it writes fields such
     * as max_ticks. run calls the shared test routine in the outer class.
     */
    public static final class AlienEcologyGameTestInstance extends GameTestInstance {
        /**
         * infoForCodec serves as the getter and the constructor as the factory, so decoding
         * rebuilds an instance from TestData alone.
         */
        public static final MapCodec<AlienEcologyGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                TestData.CODEC.forGetter(AlienEcologyGameTestInstance::infoForCodec)
        ).apply(instance, AlienEcologyGameTestInstance::new));

        public AlienEcologyGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return info();
        }

        @Override
        public void run(GameTestHelper helper) {
            MarsAlienGameTests.marsAlienEcology(helper);
        }

        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            return CODEC;
        }

        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio alien ecology game test");
        }
    }
}
