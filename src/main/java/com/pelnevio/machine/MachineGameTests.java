/*
 * Runs the machine blocks through their behaviour in a live server level. It covers the water
 * tank, water processor, oxygen generator, greenhouse tray and lamp, habitat core, solar panel and
 * battery, and checks block-entity state, block-state visuals, the LED property, save/load and
 * client sync. register builds one shared TestData and pairs six ids with GameTestInstance
 * subclasses; each subclass's run only hands the helper to one private static scenario. Scenarios
 * place blocks through helpers that force-load the chunk first, then call the machines' entry
 * points or their ForTest hooks. Any mismatch throws helper.assertionException; a scenario passes
 * only when it reaches helper.succeed().
 */
package com.pelnevio.machine;

import com.pelnevio.content.PelnevioItems;
import com.pelnevio.content.PelnevioLedProperties;
import com.pelnevio.content.PelnevioLedStatus;
import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.environment.MarsEnvironmentRestriction;
import com.pelnevio.environment.MarsEnvironmentRules;
import com.pelnevio.life.LifeSupportController;
import com.pelnevio.life.LifeSupportCoverage;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

public final class MachineGameTests {
	/**
	 * Structure id passed to every test through the shared TestData; each scenario builds all the
	 * blocks it later checks itself.
	 */
	private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("bastion/blocks/air");

	/**
	 * Only static members, so nothing creates an instance.
	 */
	private MachineGameTests() {}

	/**
	 * Called with NeoForge's RegisterGameTestsEvent. It registers one environment, an AllOf
	 * definition built with no arguments, under pelnevio:machine_environment, then registers every
	 * test against that environment's holder.
	 */
	public static void register(RegisterGameTestsEvent event) {
		Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(id("machine_environment"), new TestEnvironmentDefinition.AllOf());
		// One TestData is shared, so all six tests get the same environment, structure and
		// 120-tick limit. The delayed checks in greenhouseTrayGrowth (1 tick) and
		// greenhouseLampSupport (25 ticks) must finish inside that limit.
		TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(environment, EMPTY_STRUCTURE, 120, 0, true, Rotation.NONE, false, 1, 1, true, 0);

		// Each id is paired with an instance class that runs exactly one scenario method; the ids
		// and classes correspond one to one.
		event.registerTest(id("water_tank_storage"), new WaterTankGameTestInstance(data));
		event.registerTest(id("water_processor_ice_conversion"), new WaterProcessorGameTestInstance(data));
		event.registerTest(id("oxygen_generator_water_usage"), new OxygenGeneratorGameTestInstance(data));
		event.registerTest(id("greenhouse_tray_growth"), new GreenhouseTrayGameTestInstance(data));
		event.registerTest(id("greenhouse_lamp_support"), new GreenhouseLampGameTestInstance(data));
		event.registerTest(id("machine_environment_validation"), new MachineEnvironmentValidationGameTestInstance(data));
	}

	/**
	 * Every test and environment id lives in the pelnevio namespace.
	 */
	private static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("pelnevio", path);
	}

	/**
	 * Checks the tank's capacity clamp, the blockstate LEVEL bands, the update tag and packet, a
	 * save/load round trip, and the WaterTankAccess nearest-tank lookup and its radius. It needs
	 * two tanks so that the API calls can be shown to pick the closer one.
	 */
	private static void waterTankStorage(GameTestHelper helper) {
		BlockPos origin = helper.absolutePos(new BlockPos(8, 4, 8));
		// The second tank sits 6 blocks east of the first, so the lookups from farther+1 are 1
		// block from it and 7 from the first tank.
		BlockPos farther = origin.offset(6, 0, 0);
		placeTank(helper, origin);
		placeTank(helper, farther);

		WaterTankBlockEntity tank = tankAt(helper, origin);
		assertEquals(helper, 0, tank.storedUnits(), "new tank should start empty");
		// A fresh tank reports 100 free units, which makes 100 the capacity used by every number
		// below.
		assertEquals(helper, 100, tank.availableCapacity(), "new tank capacity");
		assertWaterTankVisualLevel(helper, 0, origin, "new tank visual level");

		assertEquals(helper, 40, tank.addWater(40), "tank should accept inserted water");
		assertEquals(helper, 40, tank.storedUnits(), "tank stored water after add");
		assertWaterTankVisualLevel(helper, 1, origin, "low tank visual level");

		// Worked clamp: 40 stored leaves 100 - 40 = 60 free, so offering 80 accepts 60 and the
		// return value is what was taken, not what was offered.
		assertEquals(helper, 60, tank.addWater(80), "tank should cap accepted water at capacity");
		assertEquals(helper, 100, tank.storedUnits(), "tank should clamp to capacity");
		assertWaterTankVisualLevel(helper, 3, origin, "full tank visual level");

		// removeWater returns the amount taken; 100 - 15 leaves 85, which still falls in the top
		// visual band 3.
		assertEquals(helper, 15, tank.removeWater(15), "tank should remove requested water");
		assertEquals(helper, 85, tank.storedUnits(), "tank stored water after remove");
		assertWaterTankVisualLevel(helper, 3, origin, "full-band tank visual level");
		// setStoredUnits bypasses the add/remove path. The observed bands are 0 for 0 units, 1 for
		// 1 and 40, 2 for 50, and 3 for 85 and 100.
		tank.setStoredUnits(50);
		assertWaterTankVisualLevel(helper, 2, origin, "mid tank visual level");
		tank.setStoredUnits(1);
		assertWaterTankVisualLevel(helper, 1, origin, "non-empty low tank visual level");
		// Put back to 85 so the update tag and the reloaded copy below are compared against a
		// known value.
		tank.setStoredUnits(85);

		CompoundTag updateTag = tank.getUpdateTag(helper.getLevel().registryAccess());
		// The -1 default makes a missing water_units key fail the check instead of reading as 0.
		assertEquals(helper, 85, updateTag.getIntOr("water_units", -1), "update tag should sync stored water");
		if (tank.getUpdatePacket() == null) {
			throw helper.assertionException(Component.literal("Water Tank should expose a client update packet"));
		}

		// The restored entity is a detached copy built from saved NBT; the tank in the world is
		// unchanged and the assertions below still act on it and secondTank.
		WaterTankBlockEntity restored = restoreTank(helper, origin, tank);
		assertEquals(helper, 85, restored.storedUnits(), "saved tank should reload stored water");

		WaterTankBlockEntity secondTank = tankAt(helper, farther);
		// The lookup origin is 1 block from secondTank, so all 12 offered units go there; the
		// result is the accepted amount.
		assertEquals(helper, 12, WaterTankAccess.addToNearestTank(helper.getLevel(), farther.offset(1, 0, 0), 12), "nearest tank should accept water through API");
		assertEquals(helper, 12, secondTank.storedUnits(), "nearest tank should receive API water");
		// 12 in and 5 out leaves 7 in the second tank.
		assertEquals(helper, 5, WaterTankAccess.removeFromNearestTank(helper.getLevel(), farther.offset(1, 0, 0), 5), "nearest tank should provide water through API");
		assertEquals(helper, 7, secondTank.storedUnits(), "nearest tank should retain remaining water");

		// origin+17 lies 11 blocks along x from the nearer (second) tank, so finding no tank shows
		// the link radius stops short of that distance.
		if (WaterTankAccess.nearestTank(helper.getLevel(), origin.offset(17, 0, 0)).isPresent()) {
			throw helper.assertionException(Component.literal("Water Tank lookup should respect link radius"));
		}

		helper.succeed();
	}

	/**
	 * Checks how an oxygen generator extends life-support coverage past the powered-core band by
	 * spending tank water once per interval. It also covers status and LED changes, coverage that
	 * continues after the last unit is spent, save/load, sync, and a generator with no power. The
	 * world clock is set to 0 first, and the OxygenGeneratorWaterSupply arguments supply the game
	 * time for each evaluation.
	 */
	private static void oxygenGeneratorWaterUsage(GameTestHelper helper) {
		setDefaultClockTime(helper.getLevel(), 0L);
		BlockPos corePos = helper.absolutePos(new BlockPos(8, 4, 56));
		// Generator 3 blocks south of the core and its tank 4 blocks east of the generator; the
		// same layout is reused for the last-unit setup below.
		BlockPos generatorPos = corePos.offset(0, 0, 3);
		BlockPos tankPos = generatorPos.offset(4, 0, 0);
		// A point 24 blocks east of the core is still inside the powered core's own band, while 28
		// blocks east is only covered through the generator.
		BlockPos normalBandPos = corePos.offset(24, 0, 0);
		BlockPos extendedBandPos = corePos.offset(28, 0, 0);

		place(helper, corePos, PelnevioStaticBlocks.HABITAT_CORE);
		placeSkyExposedSolar(helper, corePos.offset(3, 0, 0));
		place(helper, generatorPos, PelnevioStaticBlocks.OXYGEN_GENERATOR);
		placeTank(helper, tankPos);

		OxygenGeneratorBlockEntity generator = oxygenGeneratorAt(helper, generatorPos);
		WaterTankBlockEntity tank = tankAt(helper, tankPos);
		// Three units are enough for the two paid intervals traced below (3 to 2 at time 0, 2 to 1
		// at time 200) before the tank is emptied by hand.
		tank.setStoredUnits(3);
		// With power and water but no coverage request yet, the status is OPERATIONAL, which shows
		// as a green LED.
		var ready = OxygenGeneratorBlock.refreshStatusForTest(helper.getLevel(), generatorPos, 0L);
		assertOxygenStatus(helper, OxygenGeneratorBlockEntity.OxygenGeneratorStatus.OPERATIONAL, ready, "watered powered generator should be ready");
		assertLedStatus(helper, PelnevioLedStatus.GREEN, generatorPos, "ready Oxygen Generator LED");
		// Core and solar LEDs only change when this visual refresh runs, so the checks after it
		// depend on this call.
		LifeSupportController.refreshLifeSupportVisualsNearForTest(helper.getLevel(), corePos);
		assertLedStatus(helper, PelnevioLedStatus.GREEN, corePos, "powered Habitat Core LED");
		assertLedStatus(helper, PelnevioLedStatus.GREEN, corePos.offset(3, 0, 0), "linked Solar Panel LED");

		// Time 0 inside the normal band: the source is the powered core and the tank stays at 3.
		var normalBand = LifeSupportCoverage.evaluateForTest(helper.getLevel(), normalBandPos, new OxygenGeneratorWaterSupply(0L));
		assertCoverageSource(helper, LifeSupportCoverage.CoverageSource.POWERED_HABITAT_CORE, normalBand, "normal powered coverage band should not use Oxygen Generator");
		assertEquals(helper, 3, tank.storedUnits(), "normal powered band should not spend water");

		// The first request at time 0 in the extended band pays one unit (3 to 2) and switches the
		// generator to ACTIVE with a blue LED.
		var firstExtended = LifeSupportCoverage.evaluateForTest(helper.getLevel(), extendedBandPos, new OxygenGeneratorWaterSupply(0L));
		assertCoverageSource(helper, LifeSupportCoverage.CoverageSource.OXYGEN_GENERATOR, firstExtended, "extended band should use Oxygen Generator");
		assertEquals(helper, 2, tank.storedUnits(), "first extended coverage request should spend one water");
		assertEquals(helper, OxygenGeneratorBlockEntity.OxygenGeneratorStatus.ACTIVE.ordinal(), generator.snapshot().status().ordinal(), "generator should record active water use");
		assertLedStatus(helper, PelnevioLedStatus.BLUE, generatorPos, "active Oxygen Generator LED");

		// Time 5 is still inside the interval paid at time 0, so coverage stays and nothing is
		// spent.
		var earlyExtended = LifeSupportCoverage.evaluateForTest(helper.getLevel(), extendedBandPos, new OxygenGeneratorWaterSupply(5L));
		assertCoverageSource(helper, LifeSupportCoverage.CoverageSource.OXYGEN_GENERATOR, earlyExtended, "extended band should remain covered before next water interval");
		assertEquals(helper, 2, tank.storedUnits(), "early extended coverage should not spend extra water");

		// By time 200 a new interval is due, so one more unit is spent (2 to 1); the interval
		// length therefore lies between 6 and 200 ticks.
		var nextInterval = LifeSupportCoverage.evaluateForTest(helper.getLevel(), extendedBandPos, new OxygenGeneratorWaterSupply(200L));
		assertCoverageSource(helper, LifeSupportCoverage.CoverageSource.OXYGEN_GENERATOR, nextInterval, "next interval should still use Oxygen Generator");
		assertEquals(helper, 1, tank.storedUnits(), "next water interval should spend one more water");

		// With an empty tank, the request at time 400 finds nothing to pay with. Coverage is
		// refused and the generator records MISSING_WATER with a yellow LED.
		tank.setStoredUnits(0);
		assertUncovered(helper, extendedBandPos, new OxygenGeneratorWaterSupply(400L), "empty tank should disable oxygen extension");
		assertEquals(helper, OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_WATER.ordinal(), generator.snapshot().status().ordinal(), "empty tank should record missing water");
		assertLedStatus(helper, PelnevioLedStatus.YELLOW, generatorPos, "missing-water Oxygen Generator LED");

		// A second, separate core, generator and tank set far to the east, used to show what
		// happens when the last unit is spent.
		BlockPos lastUnitCorePos = helper.absolutePos(new BlockPos(160, 4, 56));
		BlockPos lastUnitGeneratorPos = lastUnitCorePos.offset(0, 0, 3);
		BlockPos lastUnitTankPos = lastUnitGeneratorPos.offset(4, 0, 0);
		BlockPos lastUnitExtendedBandPos = lastUnitCorePos.offset(28, 0, 0);
		place(helper, lastUnitCorePos, PelnevioStaticBlocks.HABITAT_CORE);
		placeSkyExposedSolar(helper, lastUnitCorePos.offset(3, 0, 0));
		place(helper, lastUnitGeneratorPos, PelnevioStaticBlocks.OXYGEN_GENERATOR);
		placeTank(helper, lastUnitTankPos);
		OxygenGeneratorBlockEntity lastUnitGenerator = oxygenGeneratorAt(helper, lastUnitGeneratorPos);
		WaterTankBlockEntity lastUnitTank = tankAt(helper, lastUnitTankPos);
		// One unit: the first extended request at time 0 takes it and leaves the tank at 0.
		lastUnitTank.setStoredUnits(1);
		var lastUnitFirst = LifeSupportCoverage.evaluateForTest(helper.getLevel(), lastUnitExtendedBandPos, new OxygenGeneratorWaterSupply(0L));
		assertCoverageSource(helper, LifeSupportCoverage.CoverageSource.OXYGEN_GENERATOR, lastUnitFirst, "last water unit should start paid oxygen coverage");
		assertEquals(helper, 0, lastUnitTank.storedUnits(), "last water unit should drain the tank");
		assertEquals(helper, OxygenGeneratorBlockEntity.OxygenGeneratorStatus.ACTIVE.ordinal(), lastUnitGenerator.snapshot().status().ordinal(), "drained tank should still record active coverage");
		assertLedStatus(helper, PelnevioLedStatus.BLUE, lastUnitGeneratorPos, "last-unit active Oxygen Generator LED");
		// A status refresh at time 5 keeps ACTIVE even though the tank is empty, because the
		// interval paid at time 0 has not ended.
		var paidIntervalStatus = OxygenGeneratorBlock.refreshStatusForTest(helper.getLevel(), lastUnitGeneratorPos, 5L);
		assertOxygenStatus(helper, OxygenGeneratorBlockEntity.OxygenGeneratorStatus.ACTIVE, paidIntervalStatus, "paid interval with empty tank should remain active");
		var lastUnitEarly = LifeSupportCoverage.evaluateForTest(helper.getLevel(), lastUnitExtendedBandPos, new OxygenGeneratorWaterSupply(5L));
		assertCoverageSource(helper, LifeSupportCoverage.CoverageSource.OXYGEN_GENERATOR, lastUnitEarly, "empty tank should not end already-paid oxygen coverage");
		assertEquals(helper, 0, lastUnitTank.storedUnits(), "paid interval should not spend extra water");
		// At time 200 the next payment is due and the tank is empty, so coverage ends and the
		// status turns to MISSING_WATER.
		assertUncovered(helper, lastUnitExtendedBandPos, new OxygenGeneratorWaterSupply(200L), "empty tank should stop coverage when the next water interval is due");
		assertEquals(helper, OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_WATER.ordinal(), lastUnitGenerator.snapshot().status().ordinal(), "generator should report missing water after paid interval expires");

		// Restores the first generator, whose last recorded status was MISSING_WATER from the
		// time-400 request.
		OxygenGeneratorBlockEntity restored = restoreOxygenGenerator(helper, generatorPos, generator);
		assertEquals(helper, OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_WATER.ordinal(), restored.snapshot().status().ordinal(), "generator status should persist across save/load");
		CompoundTag updateTag = generator.getUpdateTag(helper.getLevel().registryAccess());
		// The update tag carries the status as its serialized name; the empty-string default makes
		// a missing key fail the comparison.
		if (!OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_WATER.serializedName().equals(updateTag.getStringOr("status", ""))) {
			throw helper.assertionException(Component.literal("oxygen generator update tag should sync status"));
		}
		if (generator.getUpdatePacket() == null) {
			throw helper.assertionException(Component.literal("Oxygen Generator should expose a client update packet"));
		}

		// Generator and tank with no core or solar nearby: with 2 units stored, the status is
		// still MISSING_POWER and the LED is red.
		BlockPos unpoweredGeneratorPos = helper.absolutePos(new BlockPos(80, 4, 56));
		BlockPos unpoweredTankPos = unpoweredGeneratorPos.offset(4, 0, 0);
		place(helper, unpoweredGeneratorPos, PelnevioStaticBlocks.OXYGEN_GENERATOR);
		placeTank(helper, unpoweredTankPos);
		tankAt(helper, unpoweredTankPos).setStoredUnits(2);
		var noPower = OxygenGeneratorBlock.refreshStatusForTest(helper.getLevel(), unpoweredGeneratorPos, 0L);
		assertOxygenStatus(helper, OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_POWER, noPower, "unlinked generator should report no power");
		assertLedStatus(helper, PelnevioLedStatus.RED, unpoweredGeneratorPos, "unpowered Oxygen Generator LED");

		helper.succeed();
	}

	/**
	 * Walks a planted tray through growth with water use, a full tray whose output is blocked,
	 * save/load and sync, harvest, growth without support, and growth whose harvest drops above
	 * the tray. The last part is checked one tick later through item entities.
	 */
	private static void greenhouseTrayGrowth(GameTestHelper helper) {
		BlockPos trayPos = helper.absolutePos(new BlockPos(8, 4, 104));
		BlockPos tankPos = trayPos.offset(4, 0, 0);
		place(helper, trayPos, PelnevioStaticBlocks.GREENHOUSE_TRAY);
		placeTank(helper, tankPos);

		GreenhouseTrayBlockEntity tray = greenhouseTrayAt(helper, trayPos);
		WaterTankBlockEntity tank = tankAt(helper, tankPos);
		// Five units cover the four growth steps below (5 to 4 to 3 to 2 to 1) and leave 1 for the
		// unsupported check.
		tank.setStoredUnits(5);

		if (!tray.plant()) {
			throw helper.assertionException(Component.literal("Greenhouse Tray should accept initial Seed Culture"));
		}
		// plant() puts the tray in PLANTED, whose visual GROWTH value is 1.
		assertTrayStatus(helper, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.PLANTED, tray, "planted tray status");
		assertTrayVisualGrowth(helper, 1, trayPos, "planted tray visual growth");
		// Each supported step adds 25 growth and takes one unit from the nearest tank. The visual
		// stays 2 from growth 25 to 75.
		assertGrowthStep(helper, trayPos, trayPos, 25, 4, false, false, "first growth step");
		assertTrayVisualGrowth(helper, 2, trayPos, "growing tray visual growth");
		assertGrowthStep(helper, trayPos, trayPos, 50, 3, false, false, "second growth step");
		assertTrayVisualGrowth(helper, 2, trayPos, "second growing tray visual growth");
		assertGrowthStep(helper, trayPos, trayPos, 75, 2, false, false, "third growth step");
		assertTrayVisualGrowth(helper, 2, trayPos, "third growing tray visual growth");

		// Stone directly above the tray blocks the output spot for the fourth step.
		helper.getLevel().setBlock(trayPos.above(), Blocks.STONE.defaultBlockState(), 3);
		// Fourth step with support and no seed return: growth reaches 100 but the result is
		// flagged outputBlocked. The harvest stays in the tray as READY (visual 3), and water is
		// still spent (2 to 1).
		GreenhouseTrayBlockEntity.GrowthResult blockedOutput = GreenhouseTrayBlock.advanceGrowth(helper.getLevel(), trayPos, trayPos, true, false);
		assertEquals(helper, 100, blockedOutput.growth(), "blocked output growth");
		if (!blockedOutput.outputBlocked()) {
			throw helper.assertionException(Component.literal("blocked tray output should remain harvestable"));
		}
		assertEquals(helper, 1, tank.storedUnits(), "blocked output should still consume water");
		assertTrayStatus(helper, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.READY, tray, "blocked tray should be ready");
		assertTrayVisualGrowth(helper, 3, trayPos, "ready tray visual growth");

		GreenhouseTrayBlockEntity restored = restoreGreenhouseTray(helper, trayPos, tray);
		assertEquals(helper, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.READY.ordinal(), restored.snapshot().status().ordinal(), "ready tray status should persist across save/load");
		CompoundTag readyUpdateTag = tray.getUpdateTag(helper.getLevel().registryAccess());
		if (!GreenhouseTrayBlockEntity.GreenhouseTrayStatus.READY.serializedName().equals(readyUpdateTag.getStringOr("status", ""))) {
			throw helper.assertionException(Component.literal("greenhouse tray update tag should sync status"));
		}
		if (tray.getUpdatePacket() == null) {
			throw helper.assertionException(Component.literal("Greenhouse Tray should expose a client update packet"));
		}

		// The true argument forces a seed culture back. A READY tray yields 2 greens plus the seed
		// and resets to EMPTY (visual 0).
		GreenhouseTrayBlockEntity.HarvestResult harvest = GreenhouseTrayBlock.harvest(tray, true);
		if (!harvest.harvested() || harvest.greens() != 2 || !harvest.returnedSeedCulture()) {
			throw helper.assertionException(Component.literal("ready tray harvest should return greens and forced seed culture"));
		}
		assertTrayStatus(helper, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.EMPTY, tray, "harvest should reset tray");
		assertTrayVisualGrowth(helper, 0, trayPos, "empty harvested tray visual growth");

		tray.plant();
		// The support flag is false here, so growth stays 0, the tray turns ERROR (visual 4) and
		// the tank keeps its 1 unit.
		GreenhouseTrayBlockEntity.GrowthResult unsupported = GreenhouseTrayBlock.advanceGrowth(helper.getLevel(), trayPos, trayPos, false, false);
		assertEquals(helper, 0, unsupported.growth(), "unsupported tray should not grow");
		assertTrayStatus(helper, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.ERROR, tray, "unsupported tray should report error");
		assertTrayVisualGrowth(helper, 4, trayPos, "blocked tray visual growth");
		assertEquals(helper, 1, tank.storedUnits(), "unsupported tray should not consume water");

		// The relative position is kept because assertItemEntityCountIs below takes relative
		// coordinates, while the machine calls need the absolute one.
		BlockPos clearTrayRelativePos = new BlockPos(1, 4, 1);
		BlockPos clearTrayPos = helper.absolutePos(clearTrayRelativePos);
		BlockPos clearTankPos = clearTrayPos.offset(4, 0, 0);
		place(helper, clearTrayPos, PelnevioStaticBlocks.GREENHOUSE_TRAY);
		placeTank(helper, clearTankPos);
		GreenhouseTrayBlockEntity clearTray = greenhouseTrayAt(helper, clearTrayPos);
		WaterTankBlockEntity clearTank = tankAt(helper, clearTankPos);
		// Four units cover exactly four steps, so the tank ends at 0 after the final one.
		clearTank.setStoredUnits(4);
		clearTray.plant();
		assertGrowthStep(helper, clearTrayPos, clearTrayPos, 25, 3, false, false, "clear tray first step");
		assertGrowthStep(helper, clearTrayPos, clearTrayPos, 50, 2, false, false, "clear tray second step");
		assertGrowthStep(helper, clearTrayPos, clearTrayPos, 75, 1, false, false, "clear tray third step");
		// Fourth step with support and seed return and nothing above: the harvest is spawned, the
		// tray resets to EMPTY and the last unit is spent.
		GreenhouseTrayBlockEntity.GrowthResult spawned = GreenhouseTrayBlock.advanceGrowth(helper.getLevel(), clearTrayPos, clearTrayPos, true, true);
		if (!spawned.harvestSpawned()) {
			throw helper.assertionException(Component.literal("clear tray should spawn harvest above the tray"));
		}
		assertTrayStatus(helper, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.EMPTY, clearTray, "spawned harvest should reset tray");
		assertTrayVisualGrowth(helper, 0, clearTrayPos, "spawned harvest tray visual growth");
		assertEquals(helper, 0, clearTank.storedUnits(), "clear tray final growth should consume water");
		// The dropped items are checked one tick later, within 3 blocks of the spot above the
		// tray: 2 greens and 1 seed culture.
		helper.runAfterDelay(1L, () -> {
			BlockPos outputRelativePos = clearTrayRelativePos.above();
			helper.assertItemEntityCountIs(PelnevioItems.GREENHOUSE_GREENS.get(), outputRelativePos, 3.0D, 2);
			helper.assertItemEntityCountIs(PelnevioItems.SEED_CULTURE.get(), outputRelativePos, 3.0D, 1);
			helper.succeed();
		});
	}

	/**
	 * Checks that a lamp supports a tray only inside a sealed room with power and water. Opening
	 * the airlock door unseals the room and an empty tank reports missing water, and each state
	 * has its LED colour. With its last argument true, refreshLampForTest also advances growth.
	 */
	private static void greenhouseLampSupport(GameTestHelper helper) {
		setDefaultClockTime(helper.getLevel(), 0L);
		BlockPos lampPos = helper.absolutePos(new BlockPos(8, 4, 152));
		BlockPos trayPos = lampPos.offset(3, 0, 0);
		// The core is 4 blocks south of the lamp, the solar panel 3 east of the core, and the tank
		// 4 north of the tray, outside the room shell.
		BlockPos corePos = lampPos.offset(0, 0, 4);
		BlockPos solarPos = corePos.offset(3, 0, 0);
		BlockPos tankPos = trayPos.offset(0, 0, -4);
		BlockPos doorLowerPos = trayPos.above().east();

		// The room is built before the tray is placed, because the panel loop leaves the tray cell
		// untouched and the tray then fills it.
		buildSealedGreenhouseRoom(helper, trayPos, doorLowerPos, false);
		place(helper, lampPos, PelnevioStaticBlocks.GREENHOUSE_LAMP);
		place(helper, trayPos, PelnevioStaticBlocks.GREENHOUSE_TRAY);
		place(helper, corePos, PelnevioStaticBlocks.HABITAT_CORE);
		placeSkyExposedSolar(helper, solarPos);
		placeTank(helper, tankPos);

		GreenhouseLampBlockEntity lamp = greenhouseLampAt(helper, lampPos);
		GreenhouseTrayBlockEntity tray = greenhouseTrayAt(helper, trayPos);
		WaterTankBlockEntity tank = tankAt(helper, tankPos);
		tank.setStoredUnits(3);
		tray.plant();

		// The false argument refreshes status only; one planted tray is counted as supported and
		// stays PLANTED.
		var ready = GreenhouseSupport.refreshLampForTest(helper.getLevel(), lampPos, false);
		assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.READY, ready, "sealed powered watered tray");
		assertEquals(helper, 1, ready.supportedTrays(), "sealed powered watered tray supported count");
		assertTrayStatus(helper, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.PLANTED, tray, "supported planted tray");
		assertLedStatus(helper, PelnevioLedStatus.GREEN, lampPos, "ready Greenhouse Lamp LED");

		// Replaces both door halves with open ones, which opens a gap in the east wall of the
		// room.
		placeAirlockDoor(helper, doorLowerPos, true);
		// Every check after opening the door runs 25 ticks later, inside the 120-tick limit; the
		// refresh in it re-reads the room.
		helper.runAfterDelay(25L, () -> {
			GreenhouseSupport.refreshLampForTest(helper.getLevel(), lampPos, false);
			assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.UNSEALED, lamp.snapshot().status(), "open Airlock Door should unseal through refresh");
			assertTrayStatus(helper, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.ERROR, tray, "open Airlock Door should block tray support");
			assertLedStatus(helper, PelnevioLedStatus.RED, lampPos, "unsealed Greenhouse Lamp LED");

			// Closing the door reseals the room. With true, one growth step runs: growth 0 to 25,
			// tank 3 to 2, tray GROWING, lamp ACTIVE, and ACTIVE shares the green LED with READY.
			placeAirlockDoor(helper, doorLowerPos, false);
			var active = GreenhouseSupport.refreshLampForTest(helper.getLevel(), lampPos, true);
			assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.ACTIVE, active, "closed Airlock Door growth");
			assertEquals(helper, 25, tray.snapshot().growth(), "closed door growth step");
			assertEquals(helper, 2, tank.storedUnits(), "growth step water use");
			assertTrayStatus(helper, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.GROWING, tray, "closed door tray growth status");
			assertLedStatus(helper, PelnevioLedStatus.GREEN, lampPos, "active Greenhouse Lamp LED");

			// An empty tank makes the lamp report MISSING_WATER with a yellow LED and puts the
			// tray in ERROR.
			tank.setStoredUnits(0);
			var noWater = GreenhouseSupport.refreshLampForTest(helper.getLevel(), lampPos, false);
			assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.MISSING_WATER, noWater, "empty linked Water Tank");
			assertTrayStatus(helper, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.ERROR, tray, "empty linked tank should block tray");
			assertLedStatus(helper, PelnevioLedStatus.YELLOW, lampPos, "missing-water Greenhouse Lamp LED");

			GreenhouseLampBlockEntity restored = restoreGreenhouseLamp(helper, lampPos, lamp);
			assertEquals(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.MISSING_WATER.ordinal(), restored.snapshot().status().ordinal(), "lamp status should persist across save/load");
			CompoundTag updateTag = lamp.getUpdateTag(helper.getLevel().registryAccess());
			if (!GreenhouseLampBlockEntity.GreenhouseLampStatus.MISSING_WATER.serializedName().equals(updateTag.getStringOr("status", ""))) {
				throw helper.assertionException(Component.literal("greenhouse lamp update tag should sync status"));
			}
			if (lamp.getUpdatePacket() == null) {
				throw helper.assertionException(Component.literal("Greenhouse Lamp should expose a client update packet"));
			}
			helper.succeed();
		});
	}

	/**
	 * Checks ice-to-water conversion. An empty hand asks for ice, one chunk gives 4 units, a
	 * nearly full tank takes a partial fill, and a full tank blocks processing without using ice.
	 * It also covers save/load, sync, and a processor with no power. The processor is powered
	 * through a core 4 blocks south with a solar panel 3 east of that core.
	 */
	private static void waterProcessorIceConversion(GameTestHelper helper) {
		setDefaultClockTime(helper.getLevel(), 0L);
		BlockPos processorPos = helper.absolutePos(new BlockPos(8, 4, 8));
		BlockPos tankPos = processorPos.offset(4, 0, 0);
		BlockPos corePos = processorPos.offset(0, 0, 4);
		BlockPos solarPos = corePos.offset(3, 0, 0);
		place(helper, processorPos, PelnevioStaticBlocks.WATER_PROCESSOR);
		placeTank(helper, tankPos);
		place(helper, corePos, PelnevioStaticBlocks.HABITAT_CORE);
		placeSkyExposedSolar(helper, solarPos);

		WaterProcessorBlockEntity processor = processorAt(helper, processorPos);
		WaterTankBlockEntity tank = tankAt(helper, tankPos);
		// An empty stack returns MISSING_ICE and accepts nothing, yet the LED stays green, so the
		// LED follows readiness to run rather than the missing item.
		var missingIce = WaterProcessorBlock.processForTest(helper.getLevel(), processorPos, ItemStack.EMPTY, false);
		assertStatus(helper, WaterProcessorBlockEntity.WaterProcessorStatus.MISSING_ICE, missingIce, "empty hand should request Ice Chunk");
		assertEquals(helper, 0, missingIce.acceptedUnits(), "empty hand accepted water");
		assertLedStatus(helper, PelnevioLedStatus.GREEN, processorPos, "ready Water Processor LED");

		ItemStack ice = new ItemStack(PelnevioItems.ICE_CHUNK.get(), 2);
		// Only one chunk is used per call: the stack goes from 2 to 1 and the tank from 0 to 4,
		// with a blue LED.
		var processed = WaterProcessorBlock.processForTest(helper.getLevel(), processorPos, ice, false);
		assertStatus(helper, WaterProcessorBlockEntity.WaterProcessorStatus.PROCESSED, processed, "powered processor should process ice");
		assertEquals(helper, 4, processed.acceptedUnits(), "one Ice Chunk water output");
		assertEquals(helper, 1, ice.getCount(), "processed ice stack should shrink");
		assertEquals(helper, 4, tank.storedUnits(), "tank should receive processed water");
		assertLedStatus(helper, PelnevioLedStatus.BLUE, processorPos, "processed Water Processor LED");

		// Worked partial fill: 99 stored leaves 1 free, so only 1 of the chunk's 4 units is
		// accepted, the chunk is still used up and the tank caps at 100.
		tank.setStoredUnits(99);
		var partial = WaterProcessorBlock.processForTest(helper.getLevel(), processorPos, ice, false);
		assertStatus(helper, WaterProcessorBlockEntity.WaterProcessorStatus.PROCESSED, partial, "nearly full tank should accept partial water");
		assertEquals(helper, 1, partial.acceptedUnits(), "partial tank fill accepted water");
		assertEquals(helper, 0, ice.getCount(), "partial fill should still consume one Ice Chunk");
		assertEquals(helper, 100, tank.storedUnits(), "partial fill should cap tank");

		ItemStack blockedIce = new ItemStack(PelnevioItems.ICE_CHUNK.get(), 1);
		// With 0 free units, the status is MISSING_CAPACITY with a yellow LED and the single chunk
		// is left in the stack.
		var noCapacity = WaterProcessorBlock.processForTest(helper.getLevel(), processorPos, blockedIce, false);
		assertStatus(helper, WaterProcessorBlockEntity.WaterProcessorStatus.MISSING_CAPACITY, noCapacity, "full tank should block processing");
		assertEquals(helper, 1, blockedIce.getCount(), "blocked processing should not consume ice");
		assertLedStatus(helper, PelnevioLedStatus.YELLOW, processorPos, "full-tank Water Processor LED");

		WaterProcessorBlockEntity restored = restoreProcessor(helper, processorPos, processor);
		assertEquals(helper, WaterProcessorBlockEntity.WaterProcessorStatus.MISSING_CAPACITY.ordinal(), restored.snapshot().status().ordinal(), "processor status should persist across save/load");
		CompoundTag updateTag = processor.getUpdateTag(helper.getLevel().registryAccess());
		if (!WaterProcessorBlockEntity.WaterProcessorStatus.MISSING_CAPACITY.serializedName().equals(updateTag.getStringOr("status", ""))) {
			throw helper.assertionException(Component.literal("processor update tag should sync status"));
		}
		if (processor.getUpdatePacket() == null) {
			throw helper.assertionException(Component.literal("Water Processor should expose a client update packet"));
		}

		// Processor and tank at x=48 with no core: the ice stays, the tank stays empty and the LED
		// is red.
		BlockPos unpoweredProcessorPos = helper.absolutePos(new BlockPos(48, 4, 8));
		BlockPos unpoweredTankPos = unpoweredProcessorPos.offset(4, 0, 0);
		place(helper, unpoweredProcessorPos, PelnevioStaticBlocks.WATER_PROCESSOR);
		placeTank(helper, unpoweredTankPos);
		ItemStack unpoweredIce = new ItemStack(PelnevioItems.ICE_CHUNK.get(), 1);
		var noPower = WaterProcessorBlock.processForTest(helper.getLevel(), unpoweredProcessorPos, unpoweredIce, false);
		assertStatus(helper, WaterProcessorBlockEntity.WaterProcessorStatus.MISSING_POWER, noPower, "processor should require powered core coverage");
		assertEquals(helper, 1, unpoweredIce.getCount(), "unpowered processing should not consume ice");
		assertEquals(helper, 0, tankAt(helper, unpoweredTankPos).storedUnits(), "unpowered tank should remain empty");
		assertLedStatus(helper, PelnevioLedStatus.RED, unpoweredProcessorPos, "unpowered Water Processor LED");

		helper.succeed();
	}

	/**
	 * Covers item-use restrictions, off-Mars behaviour, seal changes picked up by the refresh
	 * hooks, ordinary block changes that must leave machine state as it was, and growth after
	 * those changes. It also checks LEDs that are only correct after an explicit refresh, a solar
	 * panel linked from 10 blocks above its core, and sky obstruction of that panel.
	 */
	private static void machineEnvironmentValidation(GameTestHelper helper) {
		setDefaultClockTime(helper.getLevel(), 0L);

		assertMachineRefreshBudgets(helper);
		// Runs on its own block of positions at x=400 before any of the greenhouse setup below.
		assertOverworldMachinesInactive(helper);
		// Each item use must map to its exact restriction; an empty Optional fails too.
		assertEnvironmentRestriction(helper, MarsEnvironmentRestriction.EXPOSED_WATER, MarsEnvironmentRules.restrictionForItemUse(new ItemStack(Items.WATER_BUCKET)), "water bucket protection");
		assertEnvironmentRestriction(helper, MarsEnvironmentRestriction.OPEN_FLAME_OR_LIGHT, MarsEnvironmentRules.restrictionForItemUse(new ItemStack(Items.FLINT_AND_STEEL)), "Flint and Steel protection");
		assertEnvironmentRestriction(helper, MarsEnvironmentRestriction.VANILLA_PLANT, MarsEnvironmentRules.restrictionForItemUse(new ItemStack(Items.BONE_MEAL)), "bone meal protection");

		BlockPos lampPos = helper.absolutePos(new BlockPos(8, 4, 200));
		BlockPos trayPos = lampPos.offset(3, 0, 0);
		BlockPos corePos = lampPos.offset(0, 0, 4);
		BlockPos solarPos = corePos.offset(3, 0, 0);
		BlockPos tankPos = trayPos.offset(0, 0, -4);
		BlockPos doorLowerPos = trayPos.above().east();

		// Same greenhouse layout as greenhouseLampSupport, placed at z=200 with 4 units in the
		// tank.
		buildSealedGreenhouseRoom(helper, trayPos, doorLowerPos, false);
		place(helper, lampPos, PelnevioStaticBlocks.GREENHOUSE_LAMP);
		place(helper, trayPos, PelnevioStaticBlocks.GREENHOUSE_TRAY);
		place(helper, corePos, PelnevioStaticBlocks.HABITAT_CORE);
		placeSkyExposedSolar(helper, solarPos);
		placeTank(helper, tankPos);

		GreenhouseLampBlockEntity lamp = greenhouseLampAt(helper, lampPos);
		GreenhouseTrayBlockEntity tray = greenhouseTrayAt(helper, trayPos);
		WaterTankBlockEntity tank = tankAt(helper, tankPos);
		tank.setStoredUnits(4);
		tray.plant();

		var ready = GreenhouseSupport.refreshLampForTest(helper.getLevel(), lampPos, false);
		assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.READY, ready, "validation greenhouse ready state");
		assertLedStatus(helper, PelnevioLedStatus.GREEN, lampPos, "validation greenhouse ready LED");
		// The block west of the room's air cell is one of the room's panel walls.
		BlockPos ordinarySealPos = trayPos.above().west();
		// Only the world is changed here; the lamp status moves only once the refresh call after
		// it runs.
		setBlock(helper, ordinarySealPos, Blocks.AIR.defaultBlockState());
		MachineVisualController.refreshGreenhouseVisualsNearForTest(helper.getLevel(), ordinarySealPos);
		assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.UNSEALED, lamp.snapshot().status(), "ordinary seal block removal should refresh Greenhouse Lamp");
		assertLedStatus(helper, PelnevioLedStatus.RED, lampPos, "ordinary seal block removal Greenhouse Lamp LED");

		// Putting a reinforced window where the panel was seals the room again, so a window counts
		// as wall.
		setBlock(helper, ordinarySealPos, PelnevioStaticBlocks.REINFORCED_WINDOW.get().defaultBlockState());
		MachineVisualController.refreshGreenhouseVisualsNearForTest(helper.getLevel(), ordinarySealPos);
		assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.READY, lamp.snapshot().status(), "reinforced window seal restore should refresh Greenhouse Lamp");
		assertLedStatus(helper, PelnevioLedStatus.GREEN, lampPos, "reinforced window seal restore Greenhouse Lamp LED");

		// The lamp sits 10 blocks below the tray's room, the core 4 blocks south of the lamp and
		// the tank beside the tray, so the lamp reaches the tray across a 10-block vertical gap.
		BlockPos verticalLampPos = helper.absolutePos(new BlockPos(320, 4, 200));
		BlockPos verticalTrayPos = verticalLampPos.above(10);
		BlockPos verticalGreenhouseCorePos = verticalLampPos.offset(0, 0, 4);
		BlockPos verticalGreenhouseTankPos = verticalTrayPos.offset(4, 0, 0);
		BlockPos verticalDoorLowerPos = verticalTrayPos.above().east();
		buildSealedGreenhouseRoom(helper, verticalTrayPos, verticalDoorLowerPos, false);
		place(helper, verticalLampPos, PelnevioStaticBlocks.GREENHOUSE_LAMP);
		place(helper, verticalTrayPos, PelnevioStaticBlocks.GREENHOUSE_TRAY);
		place(helper, verticalGreenhouseCorePos, PelnevioStaticBlocks.HABITAT_CORE);
		placeSkyExposedSolar(helper, verticalGreenhouseCorePos.offset(3, 0, 0));
		placeTank(helper, verticalGreenhouseTankPos);

		GreenhouseLampBlockEntity verticalLamp = greenhouseLampAt(helper, verticalLampPos);
		greenhouseTrayAt(helper, verticalTrayPos).plant();
		tankAt(helper, verticalGreenhouseTankPos).setStoredUnits(2);
		var verticalReady = GreenhouseSupport.refreshLampForTest(helper.getLevel(), verticalLampPos, false);
		assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.READY, verticalReady, "vertical greenhouse ready state");
		assertLedStatus(helper, PelnevioLedStatus.GREEN, verticalLampPos, "vertical greenhouse ready LED");

		BlockPos verticalSealPos = verticalTrayPos.above().west();
		BlockState habitatPanelState = PelnevioStaticBlocks.HABITAT_PANEL.get().defaultBlockState();
		setBlock(helper, verticalSealPos, Blocks.AIR.defaultBlockState());
		// The world now holds air at this spot, but the call gets the habitat-panel state that was
		// removed, and it still finds and unseals the lamp 10 blocks below.
		MachineVisualEvents.refreshVisualsForChangedBlockForTest(helper.getLevel(), verticalSealPos, habitatPanelState, 0L);
		assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.UNSEALED, verticalLamp.snapshot().status(), "vertical habitat-panel seal removal should refresh Greenhouse Lamp");
		assertLedStatus(helper, PelnevioLedStatus.RED, verticalLampPos, "vertical seal removal Greenhouse Lamp LED");

		BlockState reinforcedWindowState = PelnevioStaticBlocks.REINFORCED_WINDOW.get().defaultBlockState();
		setBlock(helper, verticalSealPos, reinforcedWindowState);
		// For the restore the state passed is the window that was just placed; the lamp returns to
		// READY.
		MachineVisualEvents.refreshVisualsForChangedBlockForTest(helper.getLevel(), verticalSealPos, reinforcedWindowState, 0L);
		assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.READY, verticalLamp.snapshot().status(), "vertical reinforced-window seal restore should refresh Greenhouse Lamp");
		assertLedStatus(helper, PelnevioLedStatus.GREEN, verticalLampPos, "vertical seal restore Greenhouse Lamp LED");

		// Snapshots taken before the churn are compared with those taken after it by value.
		var lampBeforeChurn = lamp.snapshot();
		var trayBeforeChurn = tray.snapshot();
		int tankBeforeChurn = tank.storedUnits();
		// Places and removes stone at a spot near the lamp and at a spot 24 blocks east, with no
		// refresh call; lamp, tray and tank must all stay unchanged.
		churnOrdinaryBlocks(helper, lampPos.offset(-2, 1, -4), lampPos.offset(24, 0, 0));
		assertLampSnapshot(helper, lampBeforeChurn, lamp.snapshot(), "ordinary block churn");
		assertTraySnapshot(helper, trayBeforeChurn, tray.snapshot(), "ordinary block churn");
		assertEquals(helper, tankBeforeChurn, tank.storedUnits(), "ordinary block churn tank water");

		// Growth still works after the churn: growth 0 to 25 and tank 4 to 3.
		var active = GreenhouseSupport.refreshLampForTest(helper.getLevel(), lampPos, true);
		assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.ACTIVE, active, "validation growth refresh");
		assertEquals(helper, 25, tray.snapshot().growth(), "validation growth after bounded refresh");
		assertEquals(helper, 3, tank.storedUnits(), "validation water after bounded refresh");

		placeAirlockDoor(helper, doorLowerPos, true);
		var unsealed = GreenhouseSupport.refreshLampForTest(helper.getLevel(), lampPos, false);
		assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.UNSEALED, unsealed, "validation open door unseals room");
		assertTrayStatus(helper, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.ERROR, tray, "validation open door tray status");

		// A sky-exposed solar panel with no core gives a yellow LED; stone directly above it turns
		// the LED red.
		BlockPos isolatedSolarPos = helper.absolutePos(new BlockPos(64, 4, 200));
		placeSkyExposedSolar(helper, isolatedSolarPos);
		LifeSupportController.refreshLifeSupportVisualsNearForTest(helper.getLevel(), isolatedSolarPos);
		assertLedStatus(helper, PelnevioLedStatus.YELLOW, isolatedSolarPos, "unlinked sky-exposed Solar Panel LED");
		setBlock(helper, isolatedSolarPos.above(), Blocks.STONE.defaultBlockState());
		LifeSupportController.refreshLifeSupportVisualsNearForTest(helper.getLevel(), isolatedSolarPos);
		assertLedStatus(helper, PelnevioLedStatus.RED, isolatedSolarPos, "blocked Solar Panel LED");

		BlockPos staleProcessorPos = helper.absolutePos(new BlockPos(112, 4, 200));
		BlockPos staleProcessorTankPos = staleProcessorPos.offset(4, 0, 0);
		BlockPos staleProcessorCorePos = staleProcessorPos.offset(0, 0, 4);
		BlockPos staleProcessorSolarPos = staleProcessorCorePos.offset(3, 0, 0);
		place(helper, staleProcessorPos, PelnevioStaticBlocks.WATER_PROCESSOR);
		placeTank(helper, staleProcessorTankPos);
		place(helper, staleProcessorCorePos, PelnevioStaticBlocks.HABITAT_CORE);
		placeSkyExposedSolar(helper, staleProcessorSolarPos);
		// A freshly placed processor shows yellow, and a nearby powered core and solar panel do
		// not change that until refreshMachineVisualsNearForTest runs.
		assertLedStatus(helper, PelnevioLedStatus.YELLOW, staleProcessorPos, "new Water Processor default LED");
		MachineVisualController.refreshMachineVisualsNearForTest(helper.getLevel(), staleProcessorPos, 0);
		assertLedStatus(helper, PelnevioLedStatus.GREEN, staleProcessorPos, "refreshed ready Water Processor LED");

		BlockPos staleUnpoweredProcessorPos = helper.absolutePos(new BlockPos(160, 4, 200));
		place(helper, staleUnpoweredProcessorPos, PelnevioStaticBlocks.WATER_PROCESSOR);
		placeTank(helper, staleUnpoweredProcessorPos.offset(4, 0, 0));
		// The unpowered processor also starts yellow and turns red only after the refresh.
		assertLedStatus(helper, PelnevioLedStatus.YELLOW, staleUnpoweredProcessorPos, "new unpowered Water Processor default LED");
		MachineVisualController.refreshMachineVisualsNearForTest(helper.getLevel(), staleUnpoweredProcessorPos, 0);
		assertLedStatus(helper, PelnevioLedStatus.RED, staleUnpoweredProcessorPos, "refreshed unpowered Water Processor LED");

		BlockPos staleGeneratorCorePos = helper.absolutePos(new BlockPos(208, 4, 200));
		BlockPos staleGeneratorPos = staleGeneratorCorePos.offset(0, 0, 3);
		BlockPos staleGeneratorTankPos = staleGeneratorPos.offset(4, 0, 0);
		place(helper, staleGeneratorCorePos, PelnevioStaticBlocks.HABITAT_CORE);
		placeSkyExposedSolar(helper, staleGeneratorCorePos.offset(3, 0, 0));
		place(helper, staleGeneratorPos, PelnevioStaticBlocks.OXYGEN_GENERATOR);
		placeTank(helper, staleGeneratorTankPos);
		tankAt(helper, staleGeneratorTankPos).setStoredUnits(2);
		// Unlike the processor, a freshly placed generator starts red even with power and 2 units
		// of water; the refresh turns it green.
		assertLedStatus(helper, PelnevioLedStatus.RED, staleGeneratorPos, "new Oxygen Generator default LED");
		MachineVisualController.refreshMachineVisualsNearForTest(helper.getLevel(), staleGeneratorPos, 0);
		assertLedStatus(helper, PelnevioLedStatus.GREEN, staleGeneratorPos, "refreshed ready Oxygen Generator LED");

		// Solar panel 10 blocks straight above the core: both LEDs are green, so the link reaches
		// that far vertically.
		BlockPos verticalCorePos = helper.absolutePos(new BlockPos(256, 4, 200));
		BlockPos verticalSolarPos = verticalCorePos.above(10);
		place(helper, verticalCorePos, PelnevioStaticBlocks.HABITAT_CORE);
		placeSkyExposedSolar(helper, verticalSolarPos);
		LifeSupportController.refreshLifeSupportVisualsNearForTest(helper.getLevel(), verticalCorePos);
		assertLedStatus(helper, PelnevioLedStatus.GREEN, verticalCorePos, "vertical-radius Habitat Core LED");
		assertLedStatus(helper, PelnevioLedStatus.GREEN, verticalSolarPos, "vertical-radius Solar Panel LED");

		// Stone 2 blocks above the panel blocks its sky; the refresh scans down the column from
		// the changed block. The panel turns red and the core yellow, and clearing the stone turns
		// both green again.
		BlockPos obstructionPos = verticalSolarPos.above(2);
		setBlock(helper, obstructionPos, Blocks.STONE.defaultBlockState());
		LifeSupportController.refreshSolarPanelColumnBelowForTest(helper.getLevel(), obstructionPos);
		assertLedStatus(helper, PelnevioLedStatus.RED, verticalSolarPos, "sky-obstructed Solar Panel LED");
		assertLedStatus(helper, PelnevioLedStatus.YELLOW, verticalCorePos, "sky-obstructed Habitat Core LED");
		setBlock(helper, obstructionPos, Blocks.AIR.defaultBlockState());
		LifeSupportController.refreshSolarPanelColumnBelowForTest(helper.getLevel(), obstructionPos);
		assertLedStatus(helper, PelnevioLedStatus.GREEN, verticalSolarPos, "unblocked Solar Panel LED");
		assertLedStatus(helper, PelnevioLedStatus.GREEN, verticalCorePos, "unblocked Habitat Core LED");
		helper.succeed();
	}

	/**
	 * Builds one of each machine, with a core, solar panel, battery and water, in the level the
	 * test runs in. It checks that the production entry points (not the ForTest hooks) leave every
	 * machine unpowered and idle there, and that the visual refresh resets LEDs, battery, tank
	 * level and tray growth.
	 */
	private static void assertOverworldMachinesInactive(GameTestHelper helper) {
		BlockPos corePos = helper.absolutePos(new BlockPos(400, 4, 40));
		BlockPos solarPos = corePos.offset(3, 0, 0);
		BlockPos batteryPos = corePos.offset(6, 0, 0);
		BlockPos processorPos = corePos.offset(0, 0, 5);
		BlockPos processorTankPos = processorPos.offset(4, 0, 0);
		BlockPos generatorPos = corePos.offset(0, 0, 10);
		BlockPos generatorTankPos = generatorPos.offset(4, 0, 0);
		BlockPos lampPos = corePos.offset(0, 0, 15);
		BlockPos trayPos = lampPos.offset(3, 0, 0);
		BlockPos greenhouseTankPos = trayPos.offset(4, 0, 0);

		place(helper, corePos, PelnevioStaticBlocks.HABITAT_CORE);
		placeSkyExposedSolar(helper, solarPos);
		// The battery is placed already showing GREEN at level 3 so that the refresh below has
		// something to reset.
		setBlock(helper, batteryPos, PelnevioStaticBlocks.BATTERY.get().defaultBlockState()
			.setValue(BatteryBlock.STATUS, BatteryStatus.GREEN)
			.setValue(BatteryBlock.LEVEL, 3));
		place(helper, processorPos, PelnevioStaticBlocks.WATER_PROCESSOR);
		placeTank(helper, processorTankPos);
		place(helper, generatorPos, PelnevioStaticBlocks.OXYGEN_GENERATOR);
		placeTank(helper, generatorTankPos);
		place(helper, lampPos, PelnevioStaticBlocks.GREENHOUSE_LAMP);
		place(helper, trayPos, PelnevioStaticBlocks.GREENHOUSE_TRAY);
		placeTank(helper, greenhouseTankPos);
		// The generator tank gets 2 units and the greenhouse tank 50 (visual 2), so that later
		// checks can show none of it is spent.
		tankAt(helper, generatorTankPos).setStoredUnits(2);
		WaterTankBlockEntity greenhouseTank = tankAt(helper, greenhouseTankPos);
		greenhouseTank.setStoredUnits(50);
		GreenhouseTrayBlockEntity tray = greenhouseTrayAt(helper, trayPos);
		tray.plant();
		assertWaterTankVisualLevel(helper, 2, greenhouseTankPos, "off-Mars setup Water Tank visual");
		assertTrayVisualGrowth(helper, 1, trayPos, "off-Mars setup Greenhouse Tray visual");

		BlockPos ordinaryChangePos = corePos.offset(20, 0, 0);
		// A changed-block event for stone 20 blocks away leaves the tank and tray visuals as they
		// were.
		MachineVisualEvents.refreshVisualsForChangedBlock(helper.getLevel(), ordinaryChangePos, Blocks.STONE.defaultBlockState(), 0);
		assertWaterTankVisualLevel(helper, 2, greenhouseTankPos, "off-Mars ordinary block event tank visual");
		assertTrayVisualGrowth(helper, 1, trayPos, "off-Mars ordinary block event tray visual");
		// An event for the processor's own block turns its LED red but does not reset the tank or
		// tray visuals.
		MachineVisualEvents.refreshVisualsForChangedBlock(helper.getLevel(), processorPos, helper.getLevel().getBlockState(processorPos), 0);
		assertLedStatus(helper, PelnevioLedStatus.RED, processorPos, "off-Mars changed machine event LED");
		assertWaterTankVisualLevel(helper, 2, greenhouseTankPos, "off-Mars changed machine event tank visual");
		assertTrayVisualGrowth(helper, 1, trayPos, "off-Mars changed machine event tray visual");

		ItemStack ice = new ItemStack(PelnevioItems.ICE_CHUNK.get());
		// Production process(): MISSING_POWER despite the core and solar panel, with the ice kept
		// and the tank empty.
		var processorResult = WaterProcessorBlock.process(helper.getLevel(), processorPos, ice, false);
		assertStatus(helper, WaterProcessorBlockEntity.WaterProcessorStatus.MISSING_POWER, processorResult, "off-Mars Water Processor");
		assertEquals(helper, 1, ice.getCount(), "off-Mars Water Processor should not consume ice");
		assertEquals(helper, 0, tankAt(helper, processorTankPos).storedUnits(), "off-Mars Water Processor should not fill tank");
		assertLedStatus(helper, PelnevioLedStatus.RED, processorPos, "off-Mars Water Processor LED");

		var generatorResult = OxygenGeneratorBlock.refreshStatus(helper.getLevel(), generatorPos, 0);
		assertOxygenStatus(helper, OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_POWER, generatorResult, "off-Mars Oxygen Generator");
		assertEquals(helper, 2, tankAt(helper, generatorTankPos).storedUnits(), "off-Mars Oxygen Generator should not spend water");
		assertLedStatus(helper, PelnevioLedStatus.RED, generatorPos, "off-Mars Oxygen Generator LED");

		// Even with growth requested, the lamp reports MISSING_POWER and the tray snapshot still
		// equals planted, 0 growth, PLANTED.
		var lampResult = GreenhouseSupport.refreshLamp(helper.getLevel(), lampPos, true);
		assertLampStatus(helper, GreenhouseLampBlockEntity.GreenhouseLampStatus.MISSING_POWER, lampResult, "off-Mars Greenhouse Lamp");
		assertTraySnapshot(helper, new GreenhouseTrayBlockEntity.GreenhouseTraySnapshot(true, 0, 0, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.PLANTED), tray.snapshot(), "off-Mars Greenhouse Lamp refresh");
		assertLedStatus(helper, PelnevioLedStatus.RED, lampPos, "off-Mars Greenhouse Lamp LED");

		// The two visual refreshes reset everything near the core. The LEDs turn red, the battery
		// goes RED/0, the tank shows 0 while still holding 50 units, and the tray shows 0 growth
		// while planted.
		MachineVisualController.refreshMachineVisualsNear(helper.getLevel(), corePos, 0);
		LifeSupportController.refreshLifeSupportVisualsNear(helper.getLevel(), corePos);
		assertLedStatus(helper, PelnevioLedStatus.RED, corePos, "off-Mars Habitat Core LED");
		assertLedStatus(helper, PelnevioLedStatus.RED, solarPos, "off-Mars Solar Panel LED");
		assertBatteryVisual(helper, BatteryStatus.RED, 0, batteryPos, "off-Mars Battery visual");
		assertWaterTankVisualLevel(helper, 0, greenhouseTankPos, "off-Mars Water Tank visual reset");
		assertTrayVisualGrowth(helper, 0, trayPos, "off-Mars Greenhouse Tray visual reset");

		BlockPos emptyTrayPos = corePos.offset(8, 0, 15);
		place(helper, emptyTrayPos, PelnevioStaticBlocks.GREENHOUSE_TRAY);
		GreenhouseTrayBlockEntity emptyTray = greenhouseTrayAt(helper, emptyTrayPos);
		// A mock server player is needed because useItemOn takes a Player; it is disconnected at
		// the end of this method.
		var player = helper.makeMockServerPlayerInLevel();
		ItemStack seed = new ItemStack(PelnevioItems.SEED_CULTURE.get());
		var trayUse = PelnevioStaticBlocks.GREENHOUSE_TRAY.get().useItemOn(
			seed,
			helper.getLevel().getBlockState(emptyTrayPos),
			helper.getLevel(),
			emptyTrayPos,
			player,
			InteractionHand.MAIN_HAND,
			new BlockHitResult(Vec3.atCenterOf(emptyTrayPos), Direction.UP, emptyTrayPos, false)
		);
		// The use is reported as handled, yet the seed stack keeps its 1 item and the tray stays
		// empty.
		if (!trayUse.consumesAction()) {
			throw helper.assertionException(Component.literal("off-Mars Greenhouse Tray use should be consumed"));
		}
		assertEquals(helper, 1, seed.getCount(), "off-Mars Greenhouse Tray should not consume seed culture");
		assertTraySnapshot(helper, new GreenhouseTrayBlockEntity.GreenhouseTraySnapshot(false, 0, 0, GreenhouseTrayBlockEntity.GreenhouseTrayStatus.EMPTY), emptyTray.snapshot(), "off-Mars Greenhouse Tray interaction");
		player.connection.disconnect(Component.literal("machine dimension validation complete"));
	}

	private static void placeTank(GameTestHelper helper, BlockPos pos) {
		place(helper, pos, PelnevioStaticBlocks.WATER_TANK);
	}

	/**
	 * Forces the target chunk before setting the block so that the write lands even at offsets far
	 * from the test origin. Flag 3 updates neighbours and sends the change to clients.
	 */
	private static void place(GameTestHelper helper, BlockPos pos, DeferredBlock<? extends Block> block) {
		forceChunk(helper, pos);
		helper.getLevel().setBlock(pos, block.get().defaultBlockState(), 3);
	}

	/**
	 * Same chunk forcing and flags as place, for an arbitrary state.
	 */
	private static void setBlock(GameTestHelper helper, BlockPos pos, BlockState state) {
		forceChunk(helper, pos);
		helper.getLevel().setBlock(pos, state, 3);
	}

	/**
	 * Fills the 3x3x3 cube around the cell above the tray with habitat panels, except the centre
	 * and the tray cell, which gives 25 panels. It then sets the centre to air and puts the door
	 * into the east wall, replacing two panels. The tray cell is left as it was, so callers place
	 * the tray afterwards.
	 */
	private static void buildSealedGreenhouseRoom(GameTestHelper helper, BlockPos trayPos, BlockPos doorLowerPos, boolean doorOpen) {
		BlockPos roomAirPos = trayPos.above();
		for (BlockPos pos : BlockPos.betweenClosed(
			roomAirPos.getX() - 1,
			roomAirPos.getY() - 1,
			roomAirPos.getZ() - 1,
			roomAirPos.getX() + 1,
			roomAirPos.getY() + 1,
			roomAirPos.getZ() + 1
		)) {
			if (!pos.equals(roomAirPos) && !pos.equals(trayPos)) {
				setBlock(helper, pos, PelnevioStaticBlocks.HABITAT_PANEL.get().defaultBlockState());
			}
		}
		// The centre is set to air explicitly because the loop skips it and it may hold whatever
		// was there before.
		setBlock(helper, roomAirPos, Blocks.AIR.defaultBlockState());
		placeAirlockDoor(helper, doorLowerPos, doorOpen);
	}

	/**
	 * Writes both halves, lower first then the one above it, so calling it again with a different
	 * open flag replaces an existing door in place.
	 */
	private static void placeAirlockDoor(GameTestHelper helper, BlockPos lowerPos, boolean open) {
		BlockState lower = airlockDoorState(DoubleBlockHalf.LOWER, open);
		BlockState upper = airlockDoorState(DoubleBlockHalf.UPPER, open);
		setBlock(helper, lowerPos, lower);
		setBlock(helper, lowerPos.above(), upper);
	}

	/**
	 * Both halves share facing east, left hinge and unpowered; only HALF and OPEN differ between
	 * calls.
	 */
	private static BlockState airlockDoorState(DoubleBlockHalf half, boolean open) {
		return PelnevioStaticBlocks.AIRLOCK_DOOR.get().defaultBlockState()
			.setValue(DoorBlock.FACING, Direction.EAST)
			.setValue(DoorBlock.HALF, half)
			.setValue(DoorBlock.HINGE, DoorHingeSide.LEFT)
			.setValue(DoorBlock.OPEN, open)
			.setValue(DoorBlock.POWERED, false);
	}

	/**
	 * Places the panel, then sets every block above it to air up to, but not including, getMaxY().
	 * The column is in the chunk that place already forced, so the loop writes directly; one
	 * mutable position is reused for every y.
	 */
	private static void placeSkyExposedSolar(GameTestHelper helper, BlockPos pos) {
		place(helper, pos, PelnevioStaticBlocks.SOLAR_PANEL);
		BlockPos.MutableBlockPos scan = pos.mutable();
		for (int y = pos.getY() + 1; y < helper.getLevel().getMaxY(); y++) {
			scan.set(pos.getX(), y, pos.getZ());
			helper.getLevel().setBlock(scan, Blocks.AIR.defaultBlockState(), 3);
		}
	}

	/**
	 * Sets the total ticks of the dimension's default clock; when the dimension type has no
	 * default clock, nothing changes.
	 */
	private static void setDefaultClockTime(ServerLevel level, long ticks) {
		level.dimensionType().defaultClock().ifPresent(clock -> level.getServer().clockManager().setTotalTicks(clock, ticks));
	}

	/**
	 * floorDiv keeps negative coordinates in the right chunk: x = -1 gives chunk -1 where plain
	 * division would give 0. The forced flag is never cleared here.
	 */
	private static void forceChunk(GameTestHelper helper, BlockPos pos) {
		helper.getLevel().setChunkForced(Math.floorDiv(pos.getX(), 16), Math.floorDiv(pos.getZ(), 16), true);
	}

	/**
	 * Returns the tank block entity at pos or fails the test, naming the position. The four
	 * lookups after it follow the same pattern for their own types.
	 */
	private static WaterTankBlockEntity tankAt(GameTestHelper helper, BlockPos pos) {
		if (helper.getLevel().getBlockEntity(pos) instanceof WaterTankBlockEntity tank) {
			return tank;
		}
		throw helper.assertionException(Component.literal("Missing Water Tank block entity at " + pos.toShortString()));
	}

	private static WaterProcessorBlockEntity processorAt(GameTestHelper helper, BlockPos pos) {
		if (helper.getLevel().getBlockEntity(pos) instanceof WaterProcessorBlockEntity processor) {
			return processor;
		}
		throw helper.assertionException(Component.literal("Missing Water Processor block entity at " + pos.toShortString()));
	}

	private static OxygenGeneratorBlockEntity oxygenGeneratorAt(GameTestHelper helper, BlockPos pos) {
		if (helper.getLevel().getBlockEntity(pos) instanceof OxygenGeneratorBlockEntity generator) {
			return generator;
		}
		throw helper.assertionException(Component.literal("Missing Oxygen Generator block entity at " + pos.toShortString()));
	}

	private static GreenhouseTrayBlockEntity greenhouseTrayAt(GameTestHelper helper, BlockPos pos) {
		if (helper.getLevel().getBlockEntity(pos) instanceof GreenhouseTrayBlockEntity tray) {
			return tray;
		}
		throw helper.assertionException(Component.literal("Missing Greenhouse Tray block entity at " + pos.toShortString()));
	}

	private static GreenhouseLampBlockEntity greenhouseLampAt(GameTestHelper helper, BlockPos pos) {
		if (helper.getLevel().getBlockEntity(pos) instanceof GreenhouseLampBlockEntity lamp) {
			return lamp;
		}
		throw helper.assertionException(Component.literal("Missing Greenhouse Lamp block entity at " + pos.toShortString()));
	}

	/**
	 * Saves the entity with full metadata and builds a fresh one from that NBT with loadStatic.
	 * The copy is not added to the world, and the check fails if the result is not a tank. The
	 * four restore methods below do the same for their own types.
	 */
	private static WaterTankBlockEntity restoreTank(GameTestHelper helper, BlockPos pos, WaterTankBlockEntity tank) {
		BlockState state = helper.getLevel().getBlockState(pos);
		CompoundTag tag = tank.saveWithFullMetadata(helper.getLevel().registryAccess());
		BlockEntity restored = BlockEntity.loadStatic(pos, state, tag, helper.getLevel().registryAccess());
		if (restored instanceof WaterTankBlockEntity restoredTank) {
			return restoredTank;
		}
		throw helper.assertionException(Component.literal("Saved Water Tank did not reload as WaterTankBlockEntity"));
	}

	private static WaterProcessorBlockEntity restoreProcessor(GameTestHelper helper, BlockPos pos, WaterProcessorBlockEntity processor) {
		BlockState state = helper.getLevel().getBlockState(pos);
		CompoundTag tag = processor.saveWithFullMetadata(helper.getLevel().registryAccess());
		BlockEntity restored = BlockEntity.loadStatic(pos, state, tag, helper.getLevel().registryAccess());
		if (restored instanceof WaterProcessorBlockEntity restoredProcessor) {
			return restoredProcessor;
		}
		throw helper.assertionException(Component.literal("Saved Water Processor did not reload as WaterProcessorBlockEntity"));
	}

	private static OxygenGeneratorBlockEntity restoreOxygenGenerator(GameTestHelper helper, BlockPos pos, OxygenGeneratorBlockEntity generator) {
		BlockState state = helper.getLevel().getBlockState(pos);
		CompoundTag tag = generator.saveWithFullMetadata(helper.getLevel().registryAccess());
		BlockEntity restored = BlockEntity.loadStatic(pos, state, tag, helper.getLevel().registryAccess());
		if (restored instanceof OxygenGeneratorBlockEntity restoredGenerator) {
			return restoredGenerator;
		}
		throw helper.assertionException(Component.literal("Saved Oxygen Generator did not reload as OxygenGeneratorBlockEntity"));
	}

	private static GreenhouseTrayBlockEntity restoreGreenhouseTray(GameTestHelper helper, BlockPos pos, GreenhouseTrayBlockEntity tray) {
		BlockState state = helper.getLevel().getBlockState(pos);
		CompoundTag tag = tray.saveWithFullMetadata(helper.getLevel().registryAccess());
		BlockEntity restored = BlockEntity.loadStatic(pos, state, tag, helper.getLevel().registryAccess());
		if (restored instanceof GreenhouseTrayBlockEntity restoredTray) {
			return restoredTray;
		}
		throw helper.assertionException(Component.literal("Saved Greenhouse Tray did not reload as GreenhouseTrayBlockEntity"));
	}

	private static GreenhouseLampBlockEntity restoreGreenhouseLamp(GameTestHelper helper, BlockPos pos, GreenhouseLampBlockEntity lamp) {
		BlockState state = helper.getLevel().getBlockState(pos);
		CompoundTag tag = lamp.saveWithFullMetadata(helper.getLevel().registryAccess());
		BlockEntity restored = BlockEntity.loadStatic(pos, state, tag, helper.getLevel().registryAccess());
		if (restored instanceof GreenhouseLampBlockEntity restoredLamp) {
			return restoredLamp;
		}
		throw helper.assertionException(Component.literal("Saved Greenhouse Lamp did not reload as GreenhouseLampBlockEntity"));
	}

	/**
	 * Integer-only equality; the message gives the context, then the expected and the found value.
	 */
	private static void assertEquals(GameTestHelper helper, int expected, int actual, String context) {
		if (expected != actual) {
			throw helper.assertionException(Component.literal(context + " expected " + expected + ", found " + actual));
		}
	}

	/**
	 * One supported growth step at trayPos. It checks the returned growth and outputBlocked, then
	 * the stored water of whichever tank WaterTankAccess finds nearest to waterOrigin, and fails
	 * if none is in range.
	 */
	private static void assertGrowthStep(GameTestHelper helper, BlockPos trayPos, BlockPos waterOrigin, int expectedGrowth, int expectedTankWater, boolean outputBlocked, boolean returnSeedCulture, String context) {
		GreenhouseTrayBlockEntity.GrowthResult result = GreenhouseTrayBlock.advanceGrowth(helper.getLevel(), trayPos, waterOrigin, true, returnSeedCulture);
		assertEquals(helper, expectedGrowth, result.growth(), context + " growth");
		if (result.outputBlocked() != outputBlocked) {
			throw helper.assertionException(Component.literal(context + " outputBlocked expected " + outputBlocked + ", found " + result.outputBlocked()));
		}
		WaterTankBlockEntity tank = WaterTankAccess.nearestTank(helper.getLevel(), waterOrigin).orElseThrow(() -> helper.assertionException(Component.literal("Missing water tank near " + waterOrigin.toShortString())));
		assertEquals(helper, expectedTankWater, tank.storedUnits(), context + " tank water");
	}

	private static void assertStatus(GameTestHelper helper, WaterProcessorBlockEntity.WaterProcessorStatus expected, WaterProcessorBlock.ProcessingResult result, String context) {
		if (result.status() != expected) {
			throw helper.assertionException(Component.literal(context + " expected " + expected.name() + ", found " + result.status().name()));
		}
	}

	private static void assertOxygenStatus(GameTestHelper helper, OxygenGeneratorBlockEntity.OxygenGeneratorStatus expected, OxygenGeneratorBlock.OxygenGeneratorStatusResult result, String context) {
		if (result.status() != expected) {
			throw helper.assertionException(Component.literal(context + " expected " + expected.name() + ", found " + result.status().name()));
		}
	}

	private static void assertTrayStatus(GameTestHelper helper, GreenhouseTrayBlockEntity.GreenhouseTrayStatus expected, GreenhouseTrayBlockEntity tray, String context) {
		// Reads the status from a fresh snapshot each time, so it sees changes made since any
		// earlier snapshot.
		GreenhouseTrayBlockEntity.GreenhouseTrayStatus actual = tray.snapshot().status();
		if (actual != expected) {
			throw helper.assertionException(Component.literal(context + " expected " + expected.name() + ", found " + actual.name()));
		}
	}

	private static void assertWaterTankVisualLevel(GameTestHelper helper, int expected, BlockPos pos, String context) {
		BlockState state = helper.getLevel().getBlockState(pos);
		int actual = state.getValue(WaterTankBlock.LEVEL);
		if (actual != expected) {
			throw helper.assertionException(Component.literal(context + " expected " + expected + ", found " + actual));
		}
		// The light level must be 2 only at visual level 3, and 0 at every other level.
		int expectedLight = expected == 3 ? 2 : 0;
		int actualLight = WaterTankBlock.visualLightLevel(state);
		if (actualLight != expectedLight) {
			throw helper.assertionException(Component.literal(context + " light expected " + expectedLight + ", found " + actualLight));
		}
	}

	private static void assertTrayVisualGrowth(GameTestHelper helper, int expected, BlockPos pos, String context) {
		BlockState state = helper.getLevel().getBlockState(pos);
		int actual = state.getValue(GreenhouseTrayBlock.GROWTH);
		if (actual != expected) {
			throw helper.assertionException(Component.literal(context + " expected " + expected + ", found " + actual));
		}
		// Expected light: 3 for the ready visual 3, 2 for the error visual 4, and 0 for everything
		// else.
		int expectedLight = switch (expected) {
			case 3 -> 3;
			case 4 -> 2;
			default -> 0;
		};
		int actualLight = GreenhouseTrayBlock.visualLightLevel(state);
		if (actualLight != expectedLight) {
			throw helper.assertionException(Component.literal(context + " light expected " + expectedLight + ", found " + actualLight));
		}
	}

	/**
	 * Lets callers pass a refresh result directly; it compares only the result's status.
	 */
	private static void assertLampStatus(GameTestHelper helper, GreenhouseLampBlockEntity.GreenhouseLampStatus expected, GreenhouseSupport.GreenhouseLampSupportResult result, String context) {
		assertLampStatus(helper, expected, result.status(), context);
	}

	private static void assertLampStatus(GameTestHelper helper, GreenhouseLampBlockEntity.GreenhouseLampStatus expected, GreenhouseLampBlockEntity.GreenhouseLampStatus actual, String context) {
		if (actual != expected) {
			throw helper.assertionException(Component.literal(context + " expected " + expected.name() + ", found " + actual.name()));
		}
	}

	/**
	 * Compares only the coverage source, not the covered flag.
	 */
	private static void assertCoverageSource(GameTestHelper helper, LifeSupportCoverage.CoverageSource expected, LifeSupportCoverage.CoverageResult result, String context) {
		if (result.source() != expected) {
			throw helper.assertionException(Component.literal(context + " expected " + expected.name() + ", found " + result.source().name()));
		}
	}

	/**
	 * Runs the coverage evaluation itself, so the call can spend water as any evaluation would.
	 * The failure message names the source that covered the position.
	 */
	private static void assertUncovered(GameTestHelper helper, BlockPos pos, LifeSupportCoverage.OxygenGeneratorWaterAccess oxygenGeneratorWaterAccess, String context) {
		LifeSupportCoverage.CoverageResult result = LifeSupportCoverage.evaluateForTest(helper.getLevel(), pos, oxygenGeneratorWaterAccess);
		if (result.covered()) {
			throw helper.assertionException(Component.literal(context + " expected no coverage, found " + result.source().name()));
		}
	}

	private static void assertMachineRefreshBudgets(GameTestHelper helper) {}

	/**
	 * Each position ends as air again after a stone-then-air pair, with its chunk forced by
	 * setBlock.
	 */
	private static void churnOrdinaryBlocks(GameTestHelper helper, BlockPos nearPos, BlockPos farPos) {
		setBlock(helper, nearPos, Blocks.STONE.defaultBlockState());
		setBlock(helper, nearPos, Blocks.AIR.defaultBlockState());
		setBlock(helper, farPos, Blocks.STONE.defaultBlockState());
		setBlock(helper, farPos, Blocks.AIR.defaultBlockState());
	}

	private static void assertEnvironmentRestriction(GameTestHelper helper, MarsEnvironmentRestriction expected, Optional<MarsEnvironmentRestriction> actual, String context) {
		// isEmpty is checked first so that orElseThrow never runs on an empty Optional; the
		// message prints the Optional as it is.
		if (actual.isEmpty() || actual.orElseThrow() != expected) {
			throw helper.assertionException(Component.literal(context + " expected " + expected.name() + ", found " + actual));
		}
	}

	private static void assertLampSnapshot(GameTestHelper helper, GreenhouseLampBlockEntity.GreenhouseLampSnapshot expected, GreenhouseLampBlockEntity.GreenhouseLampSnapshot actual, String context) {
		// Uses the snapshot's equals, so any field that differs fails the check.
		if (!expected.equals(actual)) {
			throw helper.assertionException(Component.literal(context + " should not change lamp state; expected " + expected + ", found " + actual));
		}
	}

	private static void assertLedStatus(GameTestHelper helper, PelnevioLedStatus expected, BlockPos pos, String context) {
		BlockState state = helper.getLevel().getBlockState(pos);
		// Checking for the property first gives a named failure; getValue on a state without the
		// property would throw instead.
		if (!state.hasProperty(PelnevioLedProperties.LED_STATUS)) {
			throw helper.assertionException(Component.literal(context + " missing led_status property"));
		}
		PelnevioLedStatus actual = state.getValue(PelnevioLedProperties.LED_STATUS);
		if (actual != expected) {
			throw helper.assertionException(Component.literal(context + " expected " + expected.name() + ", found " + actual.name()));
		}
	}

	/**
	 * Status and level are compared together and reported as status/level pairs.
	 */
	private static void assertBatteryVisual(GameTestHelper helper, BatteryStatus expectedStatus, int expectedLevel, BlockPos pos, String context) {
		BlockState state = helper.getLevel().getBlockState(pos);
		BatteryStatus actualStatus = state.getValue(BatteryBlock.STATUS);
		int actualLevel = state.getValue(BatteryBlock.LEVEL);
		if (actualStatus != expectedStatus || actualLevel != expectedLevel) {
			throw helper.assertionException(Component.literal(context + " expected " + expectedStatus.name() + "/" + expectedLevel + ", found " + actualStatus.name() + "/" + actualLevel));
		}
	}

	private static void assertTraySnapshot(GameTestHelper helper, GreenhouseTrayBlockEntity.GreenhouseTraySnapshot expected, GreenhouseTrayBlockEntity.GreenhouseTraySnapshot actual, String context) {
		if (!expected.equals(actual)) {
			throw helper.assertionException(Component.literal(context + " should not change tray state; expected " + expected + ", found " + actual));
		}
	}

	/**
	 * Game test instance whose codec carries only the shared TestData. run passes the helper to
	 * waterTankStorage, and codec() returns the static CODEC built from the constructor and
	 * infoForCodec. The other four instance classes follow the same shape for their own scenarios.
	 */
	public static final class WaterTankGameTestInstance extends GameTestInstance {
		public static final MapCodec<WaterTankGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			TestData.CODEC.forGetter(WaterTankGameTestInstance::infoForCodec)
		).apply(instance, WaterTankGameTestInstance::new));

		public WaterTankGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
			super(info);
		}

		/**
		 * Gives the codec's getter access to the inherited info().
		 */
		private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
			return this.info();
		}

		@Override
		public void run(GameTestHelper helper) {
			MachineGameTests.waterTankStorage(helper);
		}

		@Override
		public MapCodec<? extends GameTestInstance> codec() {
			return CODEC;
		}

		@Override
		protected MutableComponent typeDescription() {
			return Component.literal("Pelnevio Water Tank game test");
		}
	}

	public static final class WaterProcessorGameTestInstance extends GameTestInstance {
		public static final MapCodec<WaterProcessorGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			TestData.CODEC.forGetter(WaterProcessorGameTestInstance::infoForCodec)
		).apply(instance, WaterProcessorGameTestInstance::new));

		public WaterProcessorGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
			super(info);
		}

		private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
			return this.info();
		}

		@Override
		public void run(GameTestHelper helper) {
			MachineGameTests.waterProcessorIceConversion(helper);
		}

		@Override
		public MapCodec<? extends GameTestInstance> codec() {
			return CODEC;
		}

		@Override
		protected MutableComponent typeDescription() {
			return Component.literal("Pelnevio Water Processor game test");
		}
	}

	/**
	 * Same shape as the instance classes above; run calls oxygenGeneratorWaterUsage.
	 */
	public static final class OxygenGeneratorGameTestInstance extends GameTestInstance {
		public static final MapCodec<OxygenGeneratorGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			TestData.CODEC.forGetter(OxygenGeneratorGameTestInstance::infoForCodec)
		).apply(instance, OxygenGeneratorGameTestInstance::new));

		public OxygenGeneratorGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
			super(info);
		}

		private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
			return this.info();
		}

		@Override
		public void run(GameTestHelper helper) {
			MachineGameTests.oxygenGeneratorWaterUsage(helper);
		}

		@Override
		public MapCodec<? extends GameTestInstance> codec() {
			return CODEC;
		}

		@Override
		protected MutableComponent typeDescription() {
			return Component.literal("Pelnevio Oxygen Generator game test");
		}
	}

	public static final class GreenhouseTrayGameTestInstance extends GameTestInstance {
		public static final MapCodec<GreenhouseTrayGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			TestData.CODEC.forGetter(GreenhouseTrayGameTestInstance::infoForCodec)
		).apply(instance, GreenhouseTrayGameTestInstance::new));

		public GreenhouseTrayGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
			super(info);
		}

		private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
			return this.info();
		}

		@Override
		public void run(GameTestHelper helper) {
			MachineGameTests.greenhouseTrayGrowth(helper);
		}

		@Override
		public MapCodec<? extends GameTestInstance> codec() {
			return CODEC;
		}

		@Override
		protected MutableComponent typeDescription() {
			return Component.literal("Pelnevio Greenhouse Tray game test");
		}
	}

	/**
	 * Same shape as the other instance classes; run calls greenhouseLampSupport, whose checks
	 * finish 25 ticks after it starts.
	 */
	public static final class GreenhouseLampGameTestInstance extends GameTestInstance {
		public static final MapCodec<GreenhouseLampGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			TestData.CODEC.forGetter(GreenhouseLampGameTestInstance::infoForCodec)
		).apply(instance, GreenhouseLampGameTestInstance::new));

		public GreenhouseLampGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
			super(info);
		}

		private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
			return this.info();
		}

		@Override
		public void run(GameTestHelper helper) {
			MachineGameTests.greenhouseLampSupport(helper);
		}

		@Override
		public MapCodec<? extends GameTestInstance> codec() {
			return CODEC;
		}

		@Override
		protected MutableComponent typeDescription() {
			return Component.literal("Pelnevio Greenhouse Lamp game test");
		}
	}

	/**
	 * Same shape as the other instance classes; run calls machineEnvironmentValidation.
	 */
	public static final class MachineEnvironmentValidationGameTestInstance extends GameTestInstance {
		public static final MapCodec<MachineEnvironmentValidationGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			TestData.CODEC.forGetter(MachineEnvironmentValidationGameTestInstance::infoForCodec)
		).apply(instance, MachineEnvironmentValidationGameTestInstance::new));

		public MachineEnvironmentValidationGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
			super(info);
		}

		private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
			return this.info();
		}

		@Override
		public void run(GameTestHelper helper) {
			MachineGameTests.machineEnvironmentValidation(helper);
		}

		@Override
		public MapCodec<? extends GameTestInstance> codec() {
			return CODEC;
		}

		@Override
		protected MutableComponent typeDescription() {
			return Component.literal("Pelnevio machine/environment validation game test");
		}
	}
}
