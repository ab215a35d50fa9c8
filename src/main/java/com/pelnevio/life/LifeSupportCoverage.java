/*
 * Decides whether a block position has breathable life support and reports which source provides
 * it, as a CoverageResult. Rockets whose active endpoint is in the same dimension give coverage,
 * and so do habitat cores found by scanning a cube around the position. A core powered by a linked
 * solar panel or charged battery reaches farther. A powered core reaches farther still when a
 * nearby oxygen generator gets water through a caller-supplied OxygenGeneratorWaterAccess. Every
 * candidate is folded through CoverageResult.best, so the nearest source wins. The ForTest
 * variants drop the Mars-dimension requirement from the power checks.
 */
package com.pelnevio.life;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.environment.MarsEnvironmentRules;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketLifecycleState;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RocketTravelSide;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class LifeSupportCoverage {
    /**
     * All radii are in blocks and are compared against squared Euclidean distance, so each one
     * bounds a sphere, not a cube.
     */
    public static final int ROCKET_SAFE_RADIUS = 16;
    public static final int HABITAT_CORE_UNPOWERED_RADIUS = 8;
    /**
     * A core powered by solar or battery reaches 24 blocks instead of 8. Beyond that, out to
     * HABITAT_CORE_OXYGEN_RADIUS, only an oxygen generator that is supplied with water extends it.
     */
    public static final int HABITAT_CORE_POWERED_RADIUS = 24;
    public static final int HABITAT_CORE_SOLAR_LINK_RADIUS = 10;
    public static final int OXYGEN_GENERATOR_LINK_RADIUS = 10;
    public static final int HABITAT_CORE_OXYGEN_RADIUS = 32;
    /**
     * Number of blocks above a solar panel that hasSkyExposure checks, starting one block up.
     */
    public static final int SOLAR_SKY_SCAN_HEIGHT = 96;

    private LifeSupportCoverage() {
    }

    /**
     * True when evaluate finds any source, with no oxygen generator water in play.
     */
    public static boolean isCovered(ServerLevel level, BlockPos pos) {
        return evaluate(level, pos).covered();
    }

    /**
     * Uses the UNAVAILABLE water access, so oxygen generators never extend coverage through this
     * overload.
     */
    public static CoverageResult evaluate(ServerLevel level, BlockPos pos) {
        return evaluate(level, pos, OxygenGeneratorWaterAccess.UNAVAILABLE);
    }

    public static CoverageResult evaluate(
            ServerLevel level,
            BlockPos pos,
            OxygenGeneratorWaterAccess oxygenGeneratorWaterAccess
    ) {
        return evaluate(level, pos, oxygenGeneratorWaterAccess, true);
    }

    /**
     * Same as the three-argument evaluate, except that powered-core checks do not require the
     * level to be Mars.
     */
    public static CoverageResult evaluateForTest(
            ServerLevel level,
            BlockPos pos,
            OxygenGeneratorWaterAccess oxygenGeneratorWaterAccess
    ) {
        return evaluate(level, pos, oxygenGeneratorWaterAccess, false);
    }

    /**
     * Computes coverage without water first. The water access is consulted only when that passive
     * pass leaves the position uncovered, so requestSupply is never called for positions that
     * rocket or core coverage already reach. The second pass rescans all habitat cores with water
     * access and combines the result with the rocket result again.
     */
    private static CoverageResult evaluate(
            ServerLevel level,
            BlockPos pos,
            OxygenGeneratorWaterAccess oxygenGeneratorWaterAccess,
            boolean requireMarsDimension
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(pos, "pos");
        Objects.requireNonNull(oxygenGeneratorWaterAccess, "oxygenGeneratorWaterAccess");

        CoverageResult rocketCoverage = rocketCoverage(level, pos);
        CoverageResult passiveHabitatCoverage = habitatCoverage(
                level,
                pos,
                OxygenGeneratorWaterAccess.UNAVAILABLE,
                requireMarsDimension
        );
        CoverageResult passiveCoverage = CoverageResult.best(rocketCoverage, passiveHabitatCoverage);

        // The identity test means only the UNAVAILABLE instance skips the second pass; a different
        // access that always refuses still triggers the full rescan.
        if (passiveCoverage.covered() || oxygenGeneratorWaterAccess == OxygenGeneratorWaterAccess.UNAVAILABLE) {
            return passiveCoverage;
        }

        CoverageResult habitatCoverage = habitatCoverage(
                level,
                pos,
                oxygenGeneratorWaterAccess,
                requireMarsDimension
        );
        return CoverageResult.best(rocketCoverage, habitatCoverage);
    }

    /**
     * Looks for a powered core within 24 blocks. The result reports radius 24 whatever the core's
     * actual distance.
     */
    public static CoverageResult poweredHabitatCoreCoverage(ServerLevel level, BlockPos pos) {
        return poweredHabitatCoreLink(level, pos, HABITAT_CORE_POWERED_RADIUS, HABITAT_CORE_POWERED_RADIUS, true);
    }

    public static CoverageResult poweredHabitatCoreCoverageForTest(ServerLevel level, BlockPos pos) {
        return poweredHabitatCoreLink(level, pos, HABITAT_CORE_POWERED_RADIUS, HABITAT_CORE_POWERED_RADIUS, false);
    }

    /**
     * Link radius and result radius are both linkRadius. A negative radius is clamped to 0, so
     * only a core at pos itself can match.
     */
    public static CoverageResult poweredHabitatCoreLink(ServerLevel level, BlockPos pos, int linkRadius) {
        return poweredHabitatCoreLink(level, pos, linkRadius, linkRadius, true);
    }

    public static CoverageResult poweredHabitatCoreLinkForTest(ServerLevel level, BlockPos pos, int linkRadius) {
        return poweredHabitatCoreLink(level, pos, linkRadius, linkRadius, false);
    }

    /**
     * Scans a cube of side 2*linkRadius+1 around pos and keeps habitat cores in loaded chunks
     * inside the sphere. It returns the nearest of those cores that is powered. Unpowered cores
     * are ignored rather than reported with the smaller radius, unlike in habitatCoverage.
     */
    private static CoverageResult poweredHabitatCoreLink(
            ServerLevel level,
            BlockPos pos,
            int linkRadius,
            int resultRadius,
            boolean requireMarsDimension
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(pos, "pos");

        int effectiveLinkRadius = Math.max(0, linkRadius);
        int effectiveResultRadius = Math.max(0, resultRadius);
        CoverageResult best = CoverageResult.uncovered();
        for (BlockPos core : positionsInCube(pos, effectiveLinkRadius)) {
            int coreDistanceSquared = distanceSquared(pos, core);
            if (coreDistanceSquared <= squared(effectiveLinkRadius)
                    && isPositionLoaded(level, core)
                    && level.getBlockState(core).is(PelnevioStaticBlocks.HABITAT_CORE.get())) {
                boolean poweredBySolar = BatteryPowerController.hasActiveLinkedSolarPanel(
                        level,
                        core,
                        requireMarsDimension
                );
                // The battery is checked only when no solar panel is active, so at most one power
                // flag is true. When requireMarsDimension is set, battery power counts only on
                // Mars, while the solar check receives the flag itself.
                boolean poweredByBattery = !poweredBySolar
                        && (!requireMarsDimension || MarsEnvironmentRules.isMars(level))
                        && BatteryPowerController.hasChargedLinkedBattery(level, core);
                if (poweredBySolar || poweredByBattery) {
                    best = CoverageResult.best(
                            best,
                            CoverageResult.covered(
                                    CoverageSource.POWERED_HABITAT_CORE,
                                    core,
                                    effectiveResultRadius,
                                    coreDistanceSquared,
                                    poweredBySolar,
                                    poweredByBattery,
                                    false
                            )
                    );
                }
            }
        }
        return best;
    }

    /**
     * Checks run in the order shown, and any unmatched state gives NONE.
     */
    public static CoverageBlockRole coverageRole(BlockState state) {
        Objects.requireNonNull(state, "state");
        if (state.is(PelnevioStaticBlocks.HABITAT_PANEL.get())) {
            return CoverageBlockRole.HABITAT_PANEL;
        }
        if (state.is(PelnevioStaticBlocks.ROUTE_BEACON.get())) {
            return CoverageBlockRole.ROUTE_BEACON;
        }
        if (state.is(PelnevioStaticBlocks.HABITAT_CORE.get())) {
            return CoverageBlockRole.HABITAT_CORE;
        }
        if (state.is(PelnevioStaticBlocks.SOLAR_PANEL.get())) {
            return CoverageBlockRole.SOLAR_PANEL;
        }
        if (state.is(PelnevioStaticBlocks.OXYGEN_GENERATOR.get())) {
            return CoverageBlockRole.OXYGEN_GENERATOR;
        }
        if (state.is(PelnevioStaticBlocks.BATTERY.get())) {
            return CoverageBlockRole.BATTERY;
        }
        return CoverageBlockRole.NONE;
    }

    /**
     * A rocket counts only if its active endpoint exists, lies in this level's dimension and its
     * lifecycle is a covering state. Distance is measured to the endpoint's core position against
     * a 16-block sphere, that is, squared distance up to 256.
     */
    private static CoverageResult rocketCoverage(ServerLevel level, BlockPos pos) {
        CoverageResult best = CoverageResult.uncovered();
        for (RocketStateRecord rocket : PelnevioState.world(level).rockets()) {
            Optional<RocketEndpoint> endpoint = activeEndpoint(rocket);
            if (endpoint.isEmpty()
                    || !endpoint.orElseThrow().dimension().equals(level.dimension())
                    || !canProvideRocketCoverage(rocket.lifecycle())) {
                continue;
            }

            BlockPos core = endpoint.orElseThrow().corePosition();
            int distanceSquared = distanceSquared(pos, core);
            if (distanceSquared <= squared(ROCKET_SAFE_RADIUS)) {
                best = CoverageResult.best(
                        best,
                        CoverageResult.covered(
                                CoverageSource.ROCKET,
                                core,
                                ROCKET_SAFE_RADIUS,
                                distanceSquared,
                                false,
                                false,
                                false
                        )
                );
            }
        }
        return best;
    }

    /**
     * On the Mars side the endpoint is optional and may be empty. Any other side uses the Earth
     * endpoint, which is always wrapped as present.
     */
    private static Optional<RocketEndpoint> activeEndpoint(RocketStateRecord rocket) {
        if (rocket.activeSide() == RocketTravelSide.MARS) {
            return rocket.mars();
        }
        return Optional.of(rocket.earth());
    }

    /**
     * Lifecycle states not listed here give no coverage, however close the endpoint is.
     */
    private static boolean canProvideRocketCoverage(RocketLifecycleState lifecycle) {
        return lifecycle == RocketLifecycleState.DEPLOYED
                || lifecycle == RocketLifecycleState.LAUNCHING
                || lifecycle == RocketLifecycleState.ON_MARS
                || lifecycle == RocketLifecycleState.RETURNING;
    }

    /**
     * Scans the 65 by 65 by 65 cube within 32 blocks (274,625 positions) for habitat cores in
     * loaded chunks inside the 32-block sphere. Power picks a radius of 24 or 8, and a position
     * inside that radius is covered directly. Otherwise a powered core tries its oxygen
     * generators. Example: a powered core 28 blocks away gives 784, above 576 but within 1024, so
     * the generator path runs. An unpowered core 10 blocks away gives 100, above 64, and adds
     * nothing.
     */
    private static CoverageResult habitatCoverage(
            ServerLevel level,
            BlockPos pos,
            OxygenGeneratorWaterAccess oxygenGeneratorWaterAccess,
            boolean requireMarsDimension
    ) {
        CoverageResult best = CoverageResult.uncovered();
        int maxRadius = HABITAT_CORE_OXYGEN_RADIUS;
        for (BlockPos core : positionsInCube(pos, maxRadius)) {
            int coreDistanceSquared = distanceSquared(pos, core);
            if (coreDistanceSquared > squared(maxRadius)
                    || !isPositionLoaded(level, core)
                    || !level.getBlockState(core).is(PelnevioStaticBlocks.HABITAT_CORE.get())) {
                continue;
            }

            boolean poweredBySolar = BatteryPowerController.hasActiveLinkedSolarPanel(
                    level,
                    core,
                    requireMarsDimension
            );
            boolean poweredByBattery = !poweredBySolar
                    && (!requireMarsDimension || MarsEnvironmentRules.isMars(level))
                    && BatteryPowerController.hasChargedLinkedBattery(level, core);
            boolean powered = poweredBySolar || poweredByBattery;
            int radius = powered ? HABITAT_CORE_POWERED_RADIUS : HABITAT_CORE_UNPOWERED_RADIUS;
            if (coreDistanceSquared <= squared(radius)) {
                best = CoverageResult.best(
                        best,
                        CoverageResult.covered(
                                powered ? CoverageSource.POWERED_HABITAT_CORE : CoverageSource.HABITAT_CORE,
                                core,
                                radius,
                                coreDistanceSquared,
                                poweredBySolar,
                                poweredByBattery,
                                false
                        )
                );
                // This core already covers the position directly, so its oxygen generators are not
                // asked for water.
                continue;
            }

            // Only powered cores can extend coverage through a generator.
            if (powered && coreDistanceSquared <= squared(HABITAT_CORE_OXYGEN_RADIUS)) {
                best = CoverageResult.best(
                        best,
                        oxygenGeneratorCoverage(
                                level,
                                pos,
                                core,
                                coreDistanceSquared,
                                poweredBySolar,
                                poweredByBattery,
                                oxygenGeneratorWaterAccess
                        ).orElse(CoverageResult.uncovered())
                );
            }
        }
        return best;
    }

    /**
     * Asks each generator within 10 blocks of the core for water, in cube iteration order, until
     * one is supplied. The first one supplied becomes the source, with radius 32 and
     * oxygenExtended set. The stored distance is the player's distance to the core, not to the
     * generator, so ranking uses core distance. Returns empty when no generator is supplied.
     */
    private static Optional<CoverageResult> oxygenGeneratorCoverage(
            ServerLevel level,
            BlockPos playerPos,
            BlockPos core,
            int coreDistanceSquared,
            boolean poweredBySolar,
            boolean poweredByBattery,
            OxygenGeneratorWaterAccess oxygenGeneratorWaterAccess
    ) {
        for (BlockPos generator : positionsInCube(core, OXYGEN_GENERATOR_LINK_RADIUS)) {
            if (distanceSquared(core, generator) <= squared(OXYGEN_GENERATOR_LINK_RADIUS)
                    && isPositionLoaded(level, generator)
                    && level.getBlockState(generator).is(PelnevioStaticBlocks.OXYGEN_GENERATOR.get())) {
                // benefitsExtendedBand holds for every request built here. This path is only
                // reached when the core distance squared is above 576 and at most 1024.
                OxygenGeneratorWaterRequest request = new OxygenGeneratorWaterRequest(
                        level,
                        generator,
                        core,
                        playerPos,
                        HABITAT_CORE_POWERED_RADIUS,
                        HABITAT_CORE_OXYGEN_RADIUS,
                        coreDistanceSquared
                );
                if (oxygenGeneratorWaterAccess.requestSupply(request).supplied()) {
                    return Optional.of(CoverageResult.covered(
                            CoverageSource.OXYGEN_GENERATOR,
                            generator,
                            HABITAT_CORE_OXYGEN_RADIUS,
                            coreDistanceSquared,
                            poweredBySolar,
                            poweredByBattery,
                            true
                    ));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * True when any solar panel in a loaded chunk within 10 blocks of the core has open air above
     * it. Only sky exposure is checked, not whether BatteryPowerController considers the panel
     * active.
     */
    public static boolean hasSkyExposedLinkedSolarPanel(ServerLevel level, BlockPos core) {
        for (BlockPos pos : positionsInCube(core, HABITAT_CORE_SOLAR_LINK_RADIUS)) {
            if (distanceSquared(core, pos) <= squared(HABITAT_CORE_SOLAR_LINK_RADIUS)
                    && isPositionLoaded(level, pos)
                    && level.getBlockState(pos).is(PelnevioStaticBlocks.SOLAR_PANEL.get())
                    && hasSkyExposure(level, pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates without a dimension flag.
     */
    public static boolean hasActiveLinkedSolarPanel(ServerLevel level, BlockPos core) {
        return BatteryPowerController.hasActiveLinkedSolarPanel(level, core);
    }

    /**
     * Works in reverse, starting from a panel. The panel must be loaded, be a solar panel and be
     * active per BatteryPowerController, and at least one habitat core must lie within 10 blocks
     * of it.
     */
    public static boolean isSolarPanelPoweringHabitatCore(ServerLevel level, BlockPos panel) {
        if (!isPositionLoaded(level, panel)
                || !level.getBlockState(panel).is(PelnevioStaticBlocks.SOLAR_PANEL.get())
                || !BatteryPowerController.isSolarPanelActive(level, panel)) {
            return false;
        }

        for (BlockPos core : positionsInCube(panel, HABITAT_CORE_SOLAR_LINK_RADIUS)) {
            if (distanceSquared(panel, core) <= squared(HABITAT_CORE_SOLAR_LINK_RADIUS)
                    && isPositionLoaded(level, core)
                    && level.getBlockState(core).is(PelnevioStaticBlocks.HABITAT_CORE.get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the column from one block above pos for up to 96 blocks, stopping below
     * level.getMaxY(). Every block in it must be loaded and air. Example: a panel at y 64 scans y
     * 65 through 160. If pos is so high that the range is empty, the result is true.
     */
    public static boolean hasSkyExposure(ServerLevel level, BlockPos pos) {
        BlockPos.MutableBlockPos scan = pos.mutable();
        int scanTopExclusive = Math.min(level.getMaxY(), pos.getY() + 1 + SOLAR_SKY_SCAN_HEIGHT);
        for (int y = pos.getY() + 1; y < scanTopExclusive; y++) {
            scan.set(pos.getX(), y, pos.getZ());
            // An unloaded chunk above counts as blocked.
            if (!isPositionLoaded(level, scan) || !level.getBlockState(scan).isAir()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans call this before getBlockState, so block states are never read for unloaded positions.
     */
    private static boolean isPositionLoaded(ServerLevel level, BlockPos pos) {
        return level.hasChunkAt(pos);
    }

    /**
     * Yields every position in the cube of side 2*radius+1, and callers trim it to a sphere with
     * distanceSquared. BlockPos.betweenClosed reuses one mutable position while iterating, which
     * is why results and requests store immutable copies.
     */
    private static Iterable<BlockPos> positionsInCube(BlockPos center, int radius) {
        return BlockPos.betweenClosed(
                center.getX() - radius,
                center.getY() - radius,
                center.getZ() - radius,
                center.getX() + radius,
                center.getY() + radius,
                center.getZ() + radius
        );
    }

    /**
     * Uses long arithmetic and clamps to Integer.MAX_VALUE, so distant positions never wrap
     * negative. For example, a dx of 50,000 gives 2.5 billion, clamped to 2,147,483,647, which
     * fails every radius test.
     */
    private static int distanceSquared(BlockPos first, BlockPos second) {
        long dx = (long) first.getX() - second.getX();
        long dy = (long) first.getY() - second.getY();
        long dz = (long) first.getZ() - second.getZ();
        long value = dx * dx + dy * dy + dz * dz;
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) value;
    }

    private static int squared(int value) {
        return value * value;
    }

    /**
     * Ordinal order is the third tiebreak in BEST_FIRST. At equal distance and radius, ROCKET is
     * preferred over HABITAT_CORE, then POWERED_HABITAT_CORE, then OXYGEN_GENERATOR.
     */
    public enum CoverageSource {
        NONE,
        ROCKET,
        HABITAT_CORE,
        POWERED_HABITAT_CORE,
        OXYGEN_GENERATOR
    }

    public enum CoverageBlockRole {
        NONE,
        HABITAT_PANEL,
        ROUTE_BEACON,
        HABITAT_CORE,
        SOLAR_PANEL,
        OXYGEN_GENERATOR,
        BATTERY
    }

    /**
     * Uncovered results always have source NONE, no position, radius 0 and distance
     * Integer.MAX_VALUE. Covered results always carry a position.
     */
    public record CoverageResult(
            CoverageSource source,
            Optional<BlockPos> sourcePos,
            int radius,
            int distanceSquared,
            boolean poweredBySolar,
            boolean poweredByBattery,
            boolean oxygenExtended
    ) {
        /**
         * Orders results nearest first, then larger radius, then lower source ordinal, then lower
         * packed position, with a missing position last, so ties resolve deterministically.
         * Example: a rocket at squared distance 100 beats a powered core at 144 despite the core's
         * larger radius.
         */
        private static final Comparator<CoverageResult> BEST_FIRST = Comparator
                .comparingInt(CoverageResult::distanceSquared)
                .thenComparing(Comparator.comparingInt(CoverageResult::radius).reversed())
                .thenComparing(result -> result.source().ordinal())
                .thenComparing(result -> result.sourcePos().map(BlockPos::asLong).orElse(Long.MAX_VALUE));

        public CoverageResult {
            Objects.requireNonNull(source, "source");
            // Stores an immutable copy because scan positions are mutated as iteration continues.
            sourcePos = Objects.requireNonNull(sourcePos, "sourcePos").map(BlockPos::immutable);
            // Every NONE result is normalized to the same field values, whatever was passed in.
            if (source == CoverageSource.NONE) {
                radius = 0;
                distanceSquared = Integer.MAX_VALUE;
                poweredBySolar = false;
                poweredByBattery = false;
                oxygenExtended = false;
            } else if (sourcePos.isEmpty()) {
                throw new IllegalArgumentException("Covered life support results require a source position");
            }
        }

        public static CoverageResult uncovered() {
            return new CoverageResult(CoverageSource.NONE, Optional.empty(), 0, Integer.MAX_VALUE, false, false, false);
        }

        public static CoverageResult covered(
                CoverageSource source,
                BlockPos sourcePos,
                int radius,
                int distanceSquared,
                boolean poweredBySolar,
                boolean poweredByBattery,
                boolean oxygenExtended
        ) {
            return new CoverageResult(
                    source,
                    Optional.of(sourcePos),
                    radius,
                    distanceSquared,
                    poweredBySolar,
                    poweredByBattery,
                    oxygenExtended
            );
        }

        /**
         * An uncovered argument always loses, and if both are uncovered the second is returned. On
         * an exact tie under BEST_FIRST the first argument is kept.
         */
        public static CoverageResult best(CoverageResult first, CoverageResult second) {
            if (!first.covered()) {
                return second;
            }
            if (!second.covered()) {
                return first;
            }
            return BEST_FIRST.compare(first, second) <= 0 ? first : second;
        }

        public boolean covered() {
            return source != CoverageSource.NONE;
        }
    }

    @FunctionalInterface
    public interface OxygenGeneratorWaterAccess {
        /**
         * Answers every request as not supplied. evaluate compares against this exact instance to
         * decide whether any water access was given.
         */
        OxygenGeneratorWaterAccess UNAVAILABLE = request -> OxygenGeneratorWaterResult.unavailable();

        OxygenGeneratorWaterResult requestSupply(OxygenGeneratorWaterRequest request);
    }

    public record OxygenGeneratorWaterRequest(
            ServerLevel level,
            BlockPos generatorPos,
            BlockPos corePos,
            BlockPos playerPos,
            int poweredRadius,
            int oxygenRadius,
            int coreDistanceSquared
    ) {
        /**
         * Rejects a negative powered radius, an oxygen radius smaller than the powered one, or a
         * negative distance.
         */
        public OxygenGeneratorWaterRequest {
            Objects.requireNonNull(level, "level");
            generatorPos = Objects.requireNonNull(generatorPos, "generatorPos").immutable();
            corePos = Objects.requireNonNull(corePos, "corePos").immutable();
            playerPos = Objects.requireNonNull(playerPos, "playerPos").immutable();
            if (poweredRadius < 0 || oxygenRadius < poweredRadius || coreDistanceSquared < 0) {
                throw new IllegalArgumentException("Invalid Oxygen Generator coverage request");
            }
        }

        /**
         * True when the core distance lies beyond the powered radius but within the oxygen radius.
         * With radii 24 and 32, that is squared distance 577 through 1024.
         */
        public boolean benefitsExtendedBand() {
            return coreDistanceSquared > squared(poweredRadius)
                    && coreDistanceSquared <= squared(oxygenRadius);
        }
    }

    public record OxygenGeneratorWaterResult(boolean supplied) {
        public static OxygenGeneratorWaterResult available() {
            return new OxygenGeneratorWaterResult(true);
        }

        public static OxygenGeneratorWaterResult unavailable() {
            return new OxygenGeneratorWaterResult(false);
        }
    }
}
