/*
 * Runs one game test that deploys a rover from a kit on a built stone road and then checks it in
 * fixed phases: persistence, mounting and seat offsets, rider interpolation, charge use, long
 * forward and reverse travel, input limits, charging sources, and damage and drop rules. register
 * builds the test data and registers a RoverGameTestInstance, whose run method calls
 * roverVehiclePowerCargo. The phases share the level, one rover and two mock players, so each
 * phase ejects, resets or remounts them before the next one relies on their position, yaw or
 * charge. Every failed check throws helper.assertionException with a context message, which stops
 * the test at that point.
 */
package com.pelnevio.rover;

import com.google.gson.JsonElement;
import com.pelnevio.content.PelnevioItems;
import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.registry.PelnevioRegistries;
import com.pelnevio.state.BatteryRecord;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.storm.DustStormController;
import com.pelnevio.world.MarsDimensions;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.List;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class MarsRoverGameTests {
    /**
     * Structure id used by both the registered test data and the codec check, so the encoded
     * instance matches what is registered.
     */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("bastion/blocks/air");

    /**
     * Holds static test code only; never instantiated.
     */
    private MarsRoverGameTests() {
    }

    /**
     * Registers the environment first because the TestData built next needs its holder, then
     * registers exactly one test under the pelnevio namespace.
     */
    public static void register(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                id("mars_rover_environment"),
                new TestEnvironmentDefinition.AllOf()
        );
        // Keep these arguments identical to the copy in assertGameTestCodecEncodes; that check
        // only proves encoding of the data it builds itself.
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                environment,
                EMPTY_STRUCTURE,
                2_400,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0
        );
        event.registerTest(id("mars_rover_vehicle_power_cargo"), new RoverGameTestInstance(data));
    }

    /**
     * Every id this class creates lives in the pelnevio namespace.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("pelnevio", path);
    }

    /**
     * Runs the phases in a strict order, because each phase depends on the rover state and rider
     * positions the previous phase left behind.
     */
    private static void roverVehiclePowerCargo(GameTestHelper helper) {
        // Runs before the world is touched, so a serialization problem is reported before any
        // blocks are placed.
        assertGameTestCodecEncodes(helper);
        ServerLevel level = helper.getLevel();
        // The relative position (8, 6, 8) is turned into an absolute one, and the road is built
        // around it.
        BlockPos start = helper.absolutePos(new BlockPos(8, 6, 8));
        buildRoad(level, start);

        // The driver stands one block above the deployment point, so deployRover acts from there
        // and its yaw becomes the rover's yaw.
        ServerPlayer driver = helper.makeMockServerPlayerInLevel();
        driver.setPos(Vec3.atCenterOf(start).add(0.0, 1.0, 0.0));
        MarsRover rover = deployRover(helper, level, start, driver);
        // One tick runs before the initial-state checks, so they see the rover after its first
        // update.
        tick(rover, 1);
        assertEquals(helper, 100, rover.getCharge(), "initial rover charge");
        assertNear(helper, 12.0, rover.getHealth(), 0.0001, "initial rover health");
        assertEquals(helper, 9, rover.getContainerSize(), "cargo slots");
        // Each clause maps to one phrase in the message: pushable, pickable and collidable, piston
        // reaction IGNORE, server authority, saving, and the MISC spawn category.
        if (rover.isPushable() || !rover.isPickable() || !rover.canBeCollidedWith(null)
                || rover.getPistonPushReaction() != PushReaction.IGNORE || rover.isClientAuthoritative()
                || !rover.shouldBeSaved() || rover.getType().getCategory() != MobCategory.MISC) {
            throw helper.assertionException(Component.literal(
                    "Rover must be persistent, targetable, non-pushable, piston-immune, cleanup-safe, and server-authoritative"
            ));
        }
        if (rover.hasCustomName() || rover.isCustomNameVisible()) {
            throw helper.assertionException(Component.literal("Rover must not render a floating name label"));
        }

        // Persistence check: cargo and a non-default charge of 73 are set, then copied into a
        // freshly created LOAD rover through restoreFrom, and must come back unchanged with full
        // health 12.
        rover.setItem(0, new ItemStack(Items.DIAMOND, 3));
        rover.setCharge(73);
        MarsRover restored = PelnevioRegistries.MARS_ROVER.get().create(level, EntitySpawnReason.LOAD);
        if (restored == null) {
            throw helper.assertionException(Component.literal("Could not create rover persistence copy"));
        }
        restored.restoreFrom(rover);
        assertEquals(helper, 73, restored.getCharge(), "restored charge");
        assertNear(helper, 12.0, restored.getHealth(), 0.0001, "restored full health");
        assertEquals(helper, 3, restored.getItem(0).getCount(), "restored cargo count");
        if (!restored.getItem(0).is(Items.DIAMOND)) {
            throw helper.assertionException(Component.literal("Restored rover cargo item changed"));
        }
        // Restores full charge so the charge counts in later phases start from 100.
        rover.setCharge(100);

        // The passenger starts one block east of the driver; the first successful interact makes
        // the driver, the second the passenger, and the rover must then hold exactly two riders.
        ServerPlayer passenger = helper.makeMockServerPlayerInLevel();
        passenger.setPos(Vec3.atCenterOf(start).add(1.0, 1.0, 0.0));
        InteractionResult driverMount = rover.interact(driver, InteractionHand.MAIN_HAND, Vec3.ZERO);
        InteractionResult passengerMount = rover.interact(passenger, InteractionHand.MAIN_HAND, Vec3.ZERO);
        if (driverMount != InteractionResult.SUCCESS
                || passengerMount != InteractionResult.SUCCESS
                || driver.getVehicle() != rover
                || passenger.getVehicle() != rover
                || rover.getPassengers().size() != 2) {
            throw helper.assertionException(Component.literal("Rover must accept a driver and one passenger"));
        }
        // Yaw 0 lines the seat offsets up with world axes. With the rover at x 8.5, the driver
        // sits at 8.12 and the passenger at 8.88, both 0.14 behind on Z.
        rover.setYRot(0.0F);
        rover.positionRider(driver);
        rover.positionRider(passenger);
        assertNear(helper, rover.getX() - 0.38, driver.getX(), 0.001, "right-side driver seat X alignment");
        assertNear(helper, rover.getX() + 0.38, passenger.getX(), 0.001, "left-side passenger seat X alignment");
        assertNear(helper, rover.getZ() - 0.14, driver.getZ(), 0.001, "driver seat Z alignment");
        assertNear(helper, rover.getZ() - 0.14, passenger.getZ(), 0.001, "passenger seat Z alignment");
        if (rover.isClientAuthoritative() || rover.isLocalClientAuthoritative()) {
            throw helper.assertionException(Component.literal(
                    "Server-authoritative rover must not send client vehicle-position packets"
            ));
        }
        // Must run while both riders are seated and positioned, because it measures their offsets
        // from the rover.
        assertSynchronizedRiderInterpolation(helper, rover, driver, passenger);
        // A ChestMenu with one row is nine slots, matching the container size checked earlier.
        rover.openCustomInventoryScreen(driver);
        if (!(driver.containerMenu instanceof ChestMenu chestMenu) || chestMenu.getRowCount() != 1) {
            throw helper.assertionException(Component.literal(
                    "Mounted rover inventory control must open the nine-slot cargo menu"
            ));
        }
        // Closing the menu before driving keeps the driver's container state from carrying into
        // the movement phases.
        driver.closeContainer();

        // Runs only when the test level is not the Mars surface. One plain tick with forward input
        // must leave Z unchanged, so the rover does not drive off Mars.
        if (!level.dimension().equals(MarsDimensions.SURFACE)) {
            // Input fields are forward, backward, left, right, jump, shift, sprint; only forward
            // is set here.
            driver.setLastClientInput(new Input(true, false, false, false, false, false, false));
            double offMarsZ = rover.getZ();
            rover.tick();
            assertNear(helper, offMarsZ, rover.getZ(), 0.001, "off-Mars rover movement");
        }


        // With the rover at yaw 0 and the driver at 90, one forward tick must turn the rover by
        // exactly 16 degrees. This shows the turn per tick is capped and does not snap to the
        // driver's yaw.
        driver.setYRot(90.0F);
        driver.setLastClientInput(new Input(true, false, false, false, false, false, false));
        tick(rover, 1);
        assertNear(helper, 16.0, rover.getYRot(), 0.001, "Bedrock maximum turn per tick");

        // Standard reset: eject riders, clear both inputs, move the rover back to start with
        // charge 100, settle for one tick, then remount with the driver first.
        rover.ejectPassengers();
        driver.setLastClientInput(Input.EMPTY);
        passenger.setLastClientInput(Input.EMPTY);
        resetRover(rover, start);
        tick(rover, 1);
        mount(helper, rover, driver, passenger);

        // 59 forward ticks, 10 idle ticks and 1 more forward tick must cost exactly one charge
        // unit. If the idle pause reset the movement count, the total would be 1 qualifying tick
        // and charge would stay at 100.
        driver.setYRot(0.0F);
        driver.setLastClientInput(new Input(true, false, false, false, false, false, false));
        tick(rover, 59);
        driver.setLastClientInput(Input.EMPTY);
        tick(rover, 10);
        driver.setLastClientInput(new Input(true, false, false, false, false, false, false));
        tick(rover, 1);
        assertEquals(
            helper,
            99,
            rover.getCharge(),
            "60 qualifying movement ticks across an idle pause"
        );

        // Start the travel assertions from the road start.
        rover.ejectPassengers();
        driver.setLastClientInput(Input.EMPTY);
        passenger.setLastClientInput(Input.EMPTY);
        resetRover(rover, start);
        tick(rover, 1);
        mount(helper, rover, driver, passenger);

        // The rover must move forward on Z every one of 600 ticks and end 385 to 400 blocks ahead,
        // which averages about 0.64 to 0.67 blocks per tick. The road runs to start plus 420, so
        // the whole run stays on stone.
        driver.setYRot(0.0F);
        driver.setLastClientInput(new Input(true, false, false, false, false, false, false));
        double forwardStart = rover.getZ();
        float wheelStart = rover.getWheelRotation();
        TravelResult forward = assertContinuousTravel(helper, rover, 600, 1.0, "30-second forward travel");
        if (rover.getZ() <= forwardStart + 385.0 || rover.getZ() >= forwardStart + 400.0) {
            throw helper.assertionException(Component.literal(
                "Rover did not cover the doubled 30-second forward travel distance"
            ));
        }
        // The road is one block higher from start plus 35 to plus 45 on Z. A peak height below
        // start plus 0.9 means the rover drove around or through that section instead of over it.
        if (forward.maxY() < start.getY() + 0.9) {
            throw helper.assertionException(Component.literal("Rover did not climb the one-block road section"));
        }

        driver.setLastClientInput(Input.EMPTY);
        // The coast distance is kept because the wheel rotation check below counts every block
        // moved, not just driven ticks.
        TravelResult forwardCoast = assertSettles(helper, rover, 100, "forward release deceleration");
        // The second Input field is backward. Reverse travel mirrors the forward check, with Z
        // required to fall each tick.
        driver.setLastClientInput(new Input(false, true, false, false, false, false, false));
        double reverseStart = rover.getZ();
        TravelResult reverse = assertContinuousTravel(helper, rover, 600, -1.0, "30-second reverse travel");
        if (rover.getZ() >= reverseStart - 385.0 || rover.getZ() <= reverseStart - 400.0) {
            throw helper.assertionException(Component.literal(
                "Rover did not cover the doubled 30-second reverse travel distance"
            ));
        }
        // 1,200 driven ticks at one unit per 60 qualifying ticks gives 20 units, so 100 drops to
        // 80.
        assertEquals(helper, 80, rover.getCharge(), "1,200 driven ticks charge");
        // Wheel rotation is tied to distance covered, forward, coast and reverse together, with a
        // tolerance of 0.5.
        float expectedWheelDelta = MarsRoverRules.wheelRadiansForDistance(
            forward.distance() + forwardCoast.distance() + reverse.distance()
        );
        assertNear(
            helper,
            expectedWheelDelta,
            rover.getWheelRotation() - wheelStart,
            0.5,
            "distance-based wheel rotation"
        );

        driver.setLastClientInput(Input.EMPTY);
        assertSettles(helper, rover, 100, "reverse release deceleration");
        // Third Input field is left. After 20 ticks X must stay within 0.01, so sideways input
        // does not slide the rover.
        driver.setLastClientInput(new Input(false, false, true, false, false, false, false));
        double lateralX = rover.getX();
        tick(rover, 20);
        assertNear(helper, lateralX, rover.getX(), 0.01, "left input lateral translation");
        // Fifth Input field is jump. Neither X nor Z may change, so jump input gives no horizontal
        // motion.
        driver.setLastClientInput(new Input(false, false, false, false, true, false, false));
        double jumpX = rover.getX();
        double jumpZ = rover.getZ();
        tick(rover, 20);
        assertNear(helper, jumpX, rover.getX(), 0.001, "jump input X translation");
        assertNear(helper, jumpZ, rover.getZ(), 0.001, "jump input Z translation");

        // Lifts the rover three blocks with no ground contact and no velocity. One forward tick
        // must not move it horizontally, so drive input does nothing while airborne.
        rover.setPos(rover.getX(), rover.getY() + 3.0, rover.getZ());
        rover.setOnGround(false);
        rover.setDeltaMovement(Vec3.ZERO);
        driver.setLastClientInput(new Input(true, false, false, false, false, false, false));
        double airborneX = rover.getX();
        double airborneZ = rover.getZ();
        tick(rover, 1);
        assertNear(helper, airborneX, rover.getX(), 0.001, "airborne input X translation");
        assertNear(helper, airborneZ, rover.getZ(), 0.001, "airborne input Z translation");
        driver.setLastClientInput(Input.EMPTY);
        // Puts the rover back on the road at full charge before the empty-charge phase. The driver
        // is still mounted here.
        resetRover(rover, start);
        tick(rover, 1);

        // Testing for behavior when there is no charge on the rover
        rover.setCharge(0);
        driver.setLastClientInput(new Input(true, false, false, false, false, false, false));
        // The driver stays mounted with forward input held for 20 ticks, so any movement here
        // would come from the zero charge being ignored.
        double emptyX = rover.getX();
        double emptyZ = rover.getZ();
        tick(rover, 20);
        assertNear(helper, emptyX, rover.getX(), 0.001, "empty rover X movement");
        assertNear(helper, emptyZ, rover.getZ(), 0.001, "empty rover Z movement");

        // After ejecting, an empty rover must still accept a rider and open its cargo. Any
        // ChestMenu counts here, since the row count was checked earlier.
        rover.ejectPassengers();
        if (rover.interact(driver, InteractionHand.MAIN_HAND, Vec3.ZERO) != InteractionResult.SUCCESS
            || driver.getVehicle() != rover) {
        throw helper.assertionException(Component.literal("Empty rover must remain mountable"));
        }
        rover.openCustomInventoryScreen(driver);
        if (!(driver.containerMenu instanceof ChestMenu)) {
        throw helper.assertionException(Component.literal("Empty rover cargo must remain accessible"));
        }
        driver.closeContainer();
        // Riders are off the rover for the charging and damage phases. The later mount call seats
        // them again for the player-break check.
        rover.ejectPassengers();

        // The charging check leaves the rover full and then breaks nothing. The player-break check
        // must come last because it removes this rover.
        assertChargingSources(helper, level, rover);
        assertNonPlayerHealthDamage(helper, level, start, driver, passenger);
        mount(helper, rover, driver, passenger);
        assertPlayerBreakDrops(helper, level, rover, driver, passenger);
        // Disconnects both mock players once all checks pass, just before the test reports
        // success.
        driver.connection.disconnect(Component.literal("rover game test complete"));
        passenger.connection.disconnect(Component.literal("rover game test complete"));
        helper.succeed();
    }


    /**
     * Checks kit deployment in three attempts: the normal useOn must fail and keep the kit on this
     * level, deployForTest must succeed and use the single kit, and a blocked spot must fail.
     * Survival mode makes kit consumption visible in the held stack.
     */
    private static MarsRover deployRover(GameTestHelper helper, ServerLevel level, BlockPos deployment, ServerPlayer player) {
        RoverKitItem item = PelnevioItems.ROVER_KIT.get();
        // The click targets the block below the deployment point, on its east face.
        BlockPos support = deployment.below();
        player.setGameMode(GameType.SURVIVAL);
        player.setYRot(37.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        UseOnContext context = useContext(player, support);
        // Counts rovers already nearby, so the checks compare against this baseline rather than
        // assuming none exist.
        int initialRovers = nearbyRovers(level, deployment).size();
        if (item.useOn(context) != InteractionResult.FAIL
                || player.getMainHandItem().getCount() != 1
                || nearbyRovers(level, deployment).size() != initialRovers) {
            throw helper.assertionException(Component.literal(
                    "Production Rover Kit use must reject off-Mars deployment without consuming the kit"
            ));
        }
        if (item.deployForTest(context) != InteractionResult.SUCCESS || !player.getMainHandItem().isEmpty()) {
            throw helper.assertionException(Component.literal("Valid Rover Kit deployment did not consume exactly one kit"));
        }
        List<MarsRover> deployed = nearbyRovers(level, deployment);
        if (deployed.size() != initialRovers + 1) {
            throw helper.assertionException(Component.literal("Valid Rover Kit deployment must create exactly one rover"));
        }
        // The list is sorted by entity id, and new entities get higher ids, so the last entry is
        // the rover just deployed.
        MarsRover rover = deployed.getLast();
        // A deployed rover sits at the block center on X and Z, on the block's top face on Y, and
        // takes the player's 37 degree yaw.
        assertNear(helper, deployment.getX() + 0.5, rover.getX(), 0.001, "deployed rover X");
        assertNear(helper, deployment.getY(), rover.getY(), 0.001, "deployed rover Y");
        assertNear(helper, deployment.getZ() + 0.5, rover.getZ(), 0.001, "deployed rover Z");
        assertNear(helper, 37.0, rover.getYRot(), 0.001, "deployed rover yaw");
        assertEquals(helper, 100, rover.getCharge(), "deployed rover charge");

        // Five blocks east, stone fills both the support block and the block above it, so the spot
        // has no room for a rover.
        BlockPos blockedSupport = support.offset(5, 0, 0);
        level.setBlock(blockedSupport, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(blockedSupport.above(), Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        int beforeBlockedAttempt = nearbyRovers(level, deployment).size();
        if (item.deployForTest(useContext(player, blockedSupport)) != InteractionResult.FAIL
                || player.getMainHandItem().getCount() != 1
                || nearbyRovers(level, deployment).size() != beforeBlockedAttempt) {
            throw helper.assertionException(Component.literal(
                    "Blocked Rover Kit deployment must not consume the kit or leave an entity"
            ));
        }
        // Empties the hand so the returned driver holds nothing when interacting with the rover.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return rover;
    }

    /**
     * Builds a main-hand click at the center of the support block on its east face, not flagged as
     * inside the block.
     */
    private static UseOnContext useContext(ServerPlayer player, BlockPos support) {
        return new UseOnContext(
                player,
                InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(support), Direction.EAST, support, false)
        );
    }

    /**
     * Searches a cube reaching 16 blocks out from the given block, sorted by ascending entity id
     * so callers can take the newest rover last.
     */
    private static List<MarsRover> nearbyRovers(ServerLevel level, BlockPos center) {
        return level.getEntitiesOfClass(
                MarsRover.class,
                new AABB(center).inflate(16.0)
        ).stream().sorted(Comparator.comparingInt(Entity::getId)).toList();
    }

    /**
     * Builds a road five blocks wide (start X minus 2 to plus 2) from start Z minus 32 to plus
     * 420, with a stone floor one below start. Each column is chunk-forced so long travel stays
     * loaded.
     */
    private static void buildRoad(ServerLevel level, BlockPos start) {
        for (int x = start.getX() - 2; x <= start.getX() + 2; x++) {
            for (int z = start.getZ() - 32; z <= start.getZ() + 420; z++) {
                BlockPos floor = new BlockPos(x, start.getY() - 1, z);
                level.setChunkForced(Math.floorDiv(x, 16), Math.floorDiv(z, 16), true);
                level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
                // Eleven columns, start Z plus 35 through plus 45, get stone at start height; all
                // other columns are air there.
                boolean raised = z >= start.getZ() + 35 && z <= start.getZ() + 45;
                level.setBlock(
                        floor.above(),
                        raised ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(),
                        3
                );
                // Two more air layers clear headroom above the road, including over the raised
                // section.
                level.setBlock(
                        floor.above(2),
                        Blocks.AIR.defaultBlockState(),
                        3
                );
                level.setBlock(
                        floor.above(3),
                        Blocks.AIR.defaultBlockState(),
                        3
                );
            }
        }
    }

    /**
     * Does not eject riders; callers eject first and remount after one settling tick. Ground
     * contact is cleared so that tick settles the rover again.
     */
    private static void resetRover(MarsRover rover, BlockPos start) {
        rover.setInitialPos(start.getX() + 0.5, start.getY(), start.getZ() + 0.5);
        rover.setOnGround(false);
        rover.setYRot(0.0F);
        rover.setDeltaMovement(Vec3.ZERO);
        rover.setCharge(100);
    }

    /**
     * Mounts the driver first, so the first rider is the driver, as the seat checks expect.
     */
    private static void mount(GameTestHelper helper, MarsRover rover, ServerPlayer driver, ServerPlayer passenger) {
        if (!driver.startRiding(rover) || !passenger.startRiding(rover)) {
            throw helper.assertionException(Component.literal("Could not remount both rover test riders"));
        }
    }

    /**
     * Sends the rover a network target 0.3 blocks ahead on Z and checks that it is reached in one
     * tick, with both riders moving in lockstep.
     */
    private static void assertSynchronizedRiderInterpolation(
            GameTestHelper helper,
            MarsRover rover,
            ServerPlayer driver,
            ServerPlayer passenger
    ) {
        Vec3 roverStart = rover.position();
        Vec3 driverStart = driver.position();
        Vec3 passengerStart = passenger.position();
        // The 0.3 step is large enough to show up clearly in the mid-frame checks below.
        Vec3 networkTarget = roverStart.add(0.0, 0.0, 0.3);

        // The move is only queued; Z must be unchanged until the rover ticks.
        rover.moveOrInterpolateTo(networkTarget, rover.getYRot(), rover.getXRot());
        assertNear(helper, roverStart.z, rover.getZ(), 0.0001,
                "network target must wait for rover tick");
        // Old positions are captured before the tick so partial-tick positions blend from the
        // start. The riders' old positions are captured after the rover moves but before they are
        // repositioned.
        rover.setOldPosAndRot();
        rover.tickForTest();
        driver.setOldPosAndRot();
        passenger.setOldPosAndRot();
        rover.positionRider(driver);
        rover.positionRider(passenger);

        assertNear(helper, networkTarget.z, rover.getZ(), 0.0001,
                "one-tick rover interpolation target");
        assertNear(helper, rover.getZ() - roverStart.z, driver.getZ() - driverStart.z, 0.0001,
                "driver and rover interpolation delta");
        assertNear(helper, rover.getZ() - roverStart.z, passenger.getZ() - passengerStart.z, 0.0001,
                "passenger and rover interpolation delta");
        // At partial tick 0.5 the rover is 0.15 along its step. Each rider must be at the same
        // point of its own step, keeping the starting offset.
        assertNear(helper, driverStart.z - roverStart.z,
                driver.getPosition(0.5F).z - rover.getPosition(0.5F).z, 0.0001,
                "driver and rover mid-frame alignment");
        assertNear(helper, passengerStart.z - roverStart.z,
                passenger.getPosition(0.5F).z - rover.getPosition(0.5F).z, 0.0001,
                "passenger and rover mid-frame alignment");
        // Any interpolation left after one tick would drift riders away from their seats on the
        // next update.
        if (rover.isInterpolating()) {
            throw helper.assertionException(Component.literal(
                    "Rover interpolation must finish in one tick at its one-tick network update cadence"
            ));
        }
    }

    /**
     * Places a habitat core 5 blocks east of the rover, a solar panel 2 blocks east of it and a
     * battery 2 blocks west, with a 10,000 unit battery record. It then checks solar, battery and
     * storm charging in order.
     */
    private static void assertChargingSources(GameTestHelper helper, ServerLevel level, MarsRover rover) {
        BlockPos core = rover.blockPosition().offset(5, 0, 0);
        BlockPos solar = core.offset(2, 0, 0);
        BlockPos battery = core.offset(-2, 0, 0);
        level.setBlock(core, PelnevioStaticBlocks.HABITAT_CORE.get().defaultBlockState(), 3);
        level.setBlock(solar, PelnevioStaticBlocks.SOLAR_PANEL.get().defaultBlockState(), 3);
        level.setBlock(battery, PelnevioStaticBlocks.BATTERY.get().defaultBlockState(), 3);
        PelnevioState.world(level).putBatteryRecord(
                new BatteryRecord(level.dimension(), battery, 10_000, 0L)
        );
        setDefaultClockTime(level, 0L);
        rover.setCharge(0);

        // Charge steps every 40 ticks: 39 ticks add nothing, the 40th adds 2. 2,000 ticks make 50
        // steps of 2, which fills 0 to 100 while the battery stays at 10,000.
        tick(rover, 39);
        assertEquals(helper, 0, rover.getCharge(), "charge before first 40-tick step");
        tick(rover, 1);
        assertEquals(helper, 2, rover.getCharge(), "solar rover charge step");
        tick(rover, 1_960);
        assertEquals(helper, 100, rover.getCharge(), "full 2,000-tick solar charge");
        assertBattery(helper, level, battery, 10_000, "solar step battery preservation");

        // At clock 12,000 the 50 direct charge steps must drain the battery to 0. At 200 units per
        // step, as the storm case below shows, that is 50 times 200, or 10,000.
        setDefaultClockTime(level, 12_000L);
        for (int step = 0; step < 50; step++) {
            rover.applyChargeStepForTest(level);
        }
        assertEquals(helper, 100, rover.getCharge(), "full battery-backed rover charge");
        assertBattery(helper, level, battery, 0, "full rover battery cost");

        rover.setCharge(0);
        PelnevioState.world(level).putBatteryRecord(
                new BatteryRecord(level.dimension(), battery, 200, 0L)
        );
        // Forces a storm until tick 52,400 with the clock at 50,000. One step must take all 200
        // battery units for 2 charge.
        setDefaultClockTime(level, 50_000L);
        DustStormController.forceUntilTickForTest(52_400L);
        try {
            rover.applyChargeStepForTest(level);
            assertEquals(helper, 2, rover.getCharge(), "storm battery-backed charge step");
            assertBattery(helper, level, battery, 0, "storm battery debit");
        } finally {
            // Cleared in finally so the forced storm does not outlast this check when an assertion
            // throws.
            DustStormController.clearDebugForceForTest();
        }
    }

    /**
     * A single 1.0 player hit at full health must remove the rover at once, eject both riders and
     * drop one kit plus all cargo. A second hit must change nothing.
     */
    private static void assertPlayerBreakDrops(
            GameTestHelper helper,
            ServerLevel level,
            MarsRover rover,
            ServerPlayer attacker,
            ServerPlayer passenger
    ) {
        rover.clearContent();
        rover.setItem(0, new ItemStack(Items.DIAMOND, 3));
        rover.setHealth(12.0F);
        // The drop area is taken while the rover is still live, so the same box is searched before
        // and after the retry.
        AABB dropsArea = rover.getBoundingBox().inflate(4.0);
        rover.hurtServer(level, level.damageSources().playerAttack(attacker), 1.0F);
        if (!rover.isRemoved()) {
            throw helper.assertionException(Component.literal("Player attack must immediately remove rover"));
        }
        if (attacker.isPassenger() || passenger.isPassenger()) {
            throw helper.assertionException(Component.literal("Broken rover must eject both riders"));
        }
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, dropsArea);
        int kits = drops.stream()
                .filter(drop -> drop.getItem().is(PelnevioItems.ROVER_KIT.get()))
                .mapToInt(drop -> drop.getItem().getCount())
                .sum();
        int diamonds = drops.stream()
                .filter(drop -> drop.getItem().is(Items.DIAMOND))
                .mapToInt(drop -> drop.getItem().getCount())
                .sum();
        assertEquals(helper, 1, kits, "broken rover kit drops");
        assertEquals(helper, 3, diamonds, "broken rover cargo drops");

        // A hit on a removed rover must return false and spawn no second set of drops.
        if (rover.hurtServer(level, level.damageSources().playerAttack(attacker), 1.0F)) {
            throw helper.assertionException(Component.literal("Removed rover accepted a duplicate break retry"));
        }
        List<ItemEntity> dropsAfterRetry = level.getEntitiesOfClass(ItemEntity.class, dropsArea);
        assertEquals(
                helper,
                1,
                dropsAfterRetry.stream()
                        .filter(drop -> drop.getItem().is(PelnevioItems.ROVER_KIT.get()))
                        .mapToInt(drop -> drop.getItem().getCount())
                        .sum(),
                "idempotent rover kit drops"
        );
        assertEquals(
                helper,
                3,
                dropsAfterRetry.stream()
                        .filter(drop -> drop.getItem().is(Items.DIAMOND))
                        .mapToInt(drop -> drop.getItem().getCount())
                        .sum(),
                "idempotent rover cargo drops"
        );
    }

    /**
     * Uses a separate rover 12 blocks down the road with two emeralds of cargo. A ravager that is
     * created but never added serves only as the damage source.
     */
    private static void assertNonPlayerHealthDamage(
            GameTestHelper helper,
            ServerLevel level,
            BlockPos start,
            ServerPlayer driver,
            ServerPlayer passenger
    ) {
        MarsRover rover = PelnevioRegistries.MARS_ROVER.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        Ravager attacker = EntityTypes.RAVAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (rover == null || attacker == null) {
            throw helper.assertionException(Component.literal("Could not create rover non-player damage fixtures"));
        }
        rover.setInitialPos(start.getX() + 0.5, start.getY(), start.getZ() + 12.5);
        if (!level.addFreshEntity(rover)) {
            throw helper.assertionException(Component.literal("Could not add rover non-player damage fixture"));
        }
        rover.setItem(0, new ItemStack(Items.EMERALD, 2));
        mount(helper, rover, driver, passenger);
        DamageSource mobDamage = level.damageSources().mobAttack(attacker);

        // Non-player damage lowers health instead of breaking at once: 12 minus 4 gives 8, which
        // must also survive restoreFrom.
        if (!rover.hurtServer(level, mobDamage, 4.0F) || rover.isRemoved()) {
            throw helper.assertionException(Component.literal(
                    "Non-player damage must hurt without immediately breaking rover"
            ));
        }
        assertNear(helper, 8.0, rover.getHealth(), 0.0001, "health after non-player damage");
        MarsRover restored = PelnevioRegistries.MARS_ROVER.get().create(level, EntitySpawnReason.LOAD);
        if (restored == null) {
            throw helper.assertionException(Component.literal("Could not create damaged rover persistence copy"));
        }
        restored.restoreFrom(rover);
        assertNear(helper, 8.0, restored.getHealth(), 0.0001, "restored damaged rover health");
        // 7 more damage leaves 1 health and the rover is still present; the next 1.0 takes it to
        // zero and must remove it.
        if (!rover.hurtServer(level, mobDamage, 7.0F) || rover.isRemoved()) {
            throw helper.assertionException(Component.literal("Rover must survive non-lethal cumulative damage"));
        }
        assertNear(helper, 1.0, rover.getHealth(), 0.0001, "health before lethal non-player damage");

        AABB dropsArea = rover.getBoundingBox().inflate(4.0);
        // At zero health the rover must be removed, eject both riders and drop one kit plus the
        // two emeralds.
        if (!rover.hurtServer(level, mobDamage, 1.0F) || !rover.isRemoved()) {
            throw helper.assertionException(Component.literal(
                    "Non-player damage at zero health must break rover"
            ));
        }
        if (driver.isPassenger() || passenger.isPassenger()) {
            throw helper.assertionException(Component.literal("Lethally damaged rover must eject both riders"));
        }
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, dropsArea);
        assertEquals(
                helper,
                1,
                drops.stream()
                        .filter(drop -> drop.getItem().is(PelnevioItems.ROVER_KIT.get()))
                        .mapToInt(drop -> drop.getItem().getCount())
                        .sum(),
                "non-player-damaged rover kit drops"
        );
        assertEquals(
                helper,
                2,
                drops.stream()
                        .filter(drop -> drop.getItem().is(Items.EMERALD))
                        .mapToInt(drop -> drop.getItem().getCount())
                        .sum(),
                "non-player-damaged rover cargo drops"
        );

        // A retry on the removed rover must return false and leave the drop counts unchanged.
        if (rover.hurtServer(level, mobDamage, 1.0F)) {
            throw helper.assertionException(Component.literal(
                    "Removed damaged rover accepted a duplicate damage retry"
            ));
        }
        List<ItemEntity> dropsAfterRetry = level.getEntitiesOfClass(ItemEntity.class, dropsArea);
        assertEquals(
                helper,
                1,
                dropsAfterRetry.stream()
                        .filter(drop -> drop.getItem().is(PelnevioItems.ROVER_KIT.get()))
                        .mapToInt(drop -> drop.getItem().getCount())
                        .sum(),
                "idempotent non-player rover kit drops"
        );
        assertEquals(
                helper,
                2,
                dropsAfterRetry.stream()
                        .filter(drop -> drop.getItem().is(Items.EMERALD))
                        .mapToInt(drop -> drop.getItem().getCount())
                        .sum(),
                "idempotent non-player rover cargo drops"
        );
    }

    /**
     * Calls tickForTest rather than tick, unlike the single off-Mars tick in the main test.
     */
    private static void tick(MarsRover rover, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            rover.tickForTest();
        }
    }

    /**
     * Fails on the first tick whose Z step, multiplied by expectedDirection, is not above 0.01.
     * Returns the peak height and the summed horizontal path length. For example, dz of -0.65 with
     * direction -1 gives 0.65 and passes.
     */
    private static TravelResult assertContinuousTravel(
            GameTestHelper helper,
            MarsRover rover,
            int ticks,
            double expectedDirection,
            String context
    ) {
        double previousZ = rover.getZ();
        double maxY = rover.getY();
        double distance = 0.0;
        for (int tick = 0; tick < ticks; tick++) {
            double previousX = rover.getX();
            rover.tickForTest();
            double dz = rover.getZ() - previousZ;
            if (dz * expectedDirection <= 0.01) {
                throw helper.assertionException(Component.literal(
                        context + " interrupted at movement tick " + (tick + 1) + " with delta Z " + dz
                ));
            }
            // X is sampled before each tick, so sideways drift during travel still counts toward
            // the distance used for the wheel check.
            double dx = rover.getX() - previousX;
            distance += Math.sqrt(dx * dx + dz * dz);
            previousZ = rover.getZ();
            maxY = Math.max(maxY, rover.getY());
        }
        return new TravelResult(maxY, distance);
    }

    /**
     * Ticks until horizontal velocity is exactly zero and returns the distance covered, including
     * that final tick. Throws if the rover is still moving after maxTicks.
     */
    private static TravelResult assertSettles(
            GameTestHelper helper,
            MarsRover rover,
            int maxTicks,
            String context
    ) {
        double previousX = rover.getX();
        double previousZ = rover.getZ();
        double maxY = rover.getY();
        double distance = 0.0;
        for (int tick = 0; tick < maxTicks; tick++) {
            rover.tickForTest();
            double dx = rover.getX() - previousX;
            double dz = rover.getZ() - previousZ;
            distance += Math.sqrt(dx * dx + dz * dz);
            previousX = rover.getX();
            previousZ = rover.getZ();
            maxY = Math.max(maxY, rover.getY());
            if (rover.getDeltaMovement().horizontalDistanceSqr() == 0.0) {
                return new TravelResult(maxY, distance);
            }
        }
        throw helper.assertionException(Component.literal(context + " did not stop within " + maxTicks + " ticks"));
    }

    /**
     * Does nothing if the dimension type has no default clock.
     */
    private static void setDefaultClockTime(ServerLevel level, long ticks) {
        level.dimensionType().defaultClock().ifPresent(
                clock -> level.getServer().clockManager().setTotalTicks(clock, ticks)
        );
    }

    /**
     * orElseThrow raises a NoSuchElementException, not a game test assertion, when no record
     * exists at that position.
     */
    private static void assertBattery(
            GameTestHelper helper,
            ServerLevel level,
            BlockPos battery,
            int expected,
            String context
    ) {
        int actual = PelnevioState.world(level)
                .batteryRecord(level.dimension(), battery)
                .orElseThrow()
                .chargeUnits();
        assertEquals(helper, expected, actual, context);
    }

    private static void assertEquals(GameTestHelper helper, int expected, int actual, String context) {
        if (expected != actual) {
            throw helper.assertionException(Component.literal(
                    context + " expected " + expected + ", found " + actual
            ));
        }
    }

    /**
     * The difference must be at most the tolerance; a difference exactly equal to it passes.
     */
    private static void assertNear(
            GameTestHelper helper,
            double expected,
            double actual,
            double tolerance,
            String context
    ) {
        if (Math.abs(expected - actual) > tolerance) {
            throw helper.assertionException(Component.literal(
                    context + " expected " + expected + " +/- " + tolerance + ", found " + actual
            ));
        }
    }

    /**
     * Uses a direct holder, so no registered environment is needed. It encodes the instance to
     * JSON and requires a max_ticks key in the output. Any runtime error during encoding is
     * reported as a codec failure.
     */
    private static void assertGameTestCodecEncodes(GameTestHelper helper) {
        Holder<TestEnvironmentDefinition<?>> environment = Holder.direct(new TestEnvironmentDefinition.AllOf());
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                environment,
                EMPTY_STRUCTURE,
                2_400,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0
        );
        try {
            JsonElement encoded = GameTestInstance.DIRECT_CODEC.encodeStart(
                            JsonOps.INSTANCE,
                            new RoverGameTestInstance(data)
                    )
                    .getOrThrow();
            if (!encoded.toString().contains("max_ticks")) {
                throw helper.assertionException(Component.literal("Rover GameTest codec omitted max_ticks"));
            }
        } catch (RuntimeException exception) {
            throw helper.assertionException(Component.literal(
                    "Rover GameTest codec failed: " + exception.getMessage()
            ));
        }
    }

    /**
     * A game test instance whose codec stores only its TestData, so encoding and decoding
     * round-trip through the single-argument constructor.
     */
    public static final class RoverGameTestInstance extends GameTestInstance {
        public static final MapCodec<RoverGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
                .group(TestData.CODEC.forGetter(RoverGameTestInstance::infoForCodec))
                .apply(instance, RoverGameTestInstance::new));

        public RoverGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        /**
         * Exposes info() as the codec's getter for the single TestData field.
         */
        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return info();
        }

        @Override
        public void run(GameTestHelper helper) {
            roverVehiclePowerCargo(helper);
        }

        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            return CODEC;
        }

        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio rover vehicle power and cargo game test");
        }
    }

    /**
     * Peak height and horizontal path length for one travel or coast run.
     */
    private record TravelResult(double maxY, double distance) {
    }
}
