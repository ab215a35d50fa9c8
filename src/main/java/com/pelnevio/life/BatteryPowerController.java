/*
 * Runs a periodic power simulation for batteries on the Mars surface and answers power queries
 * from other machines. Every 200 server ticks, processLevel records batteries near players and
 * drops records whose block is gone. It then copies the tracked batteries into MutableBattery
 * objects and charges them from active solar panels within 10 blocks. Next it drains them for
 * habitat cores that have no active panel, and writes the results back to PelnevioWorldState. Two
 * static maps hold the tick until which each battery shows charging or discharging activity, and
 * visualStatus reads them to pick the block's STATUS. consumeAuxiliaryPower lets a consumer draw
 * from a nearby core's solar panel or battery, and inspect sends status text for batteries, panels
 * and cores.
 */
package com.pelnevio.life;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.environment.MarsEnvironmentRules;
import com.pelnevio.machine.BatteryBlock;
import com.pelnevio.machine.BatteryStatus;
import com.pelnevio.machine.MachineDimensionRules;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.pelnevio.state.BatteryRecord;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;
import com.pelnevio.storm.DustStormController;
import com.pelnevio.world.MarsDimensions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class BatteryPowerController {
	/**
	 * Full capacity; chargeLevel uses three quarters (18,000) and half (12,000) of this value as
	 * its bucket thresholds.
	 */
	public static final int BATTERY_CAPACITY_UNITS = 24_000;
	/**
	 * serverTick runs the simulation only when the server tick count is a multiple of this, so
	 * tick 400 runs and tick 401 returns at once.
	 */
	public static final int POWER_INTERVAL_TICKS = 200;
	/**
	 * Total units one active panel hands out per interval, split among the non-full batteries
	 * within range of it.
	 */
	public static final int SOLAR_OUTPUT_UNITS_PER_INTERVAL = 200;
	/**
	 * Drain per habitat core per interval; a battery that is nearest to two unpowered cores is
	 * asked for 400 units.
	 */
	public static final int CORE_DISCHARGE_UNITS_PER_INTERVAL = 200;
	/**
	 * Two power intervals long: activity at tick T expires at T+400, so at T+200 the status still
	 * shows, and at T+400 it clears unless new activity occurred.
	 */
	public static final int VISUAL_ACTIVITY_TICKS = 400;

	/**
	 * With the vertical radius, discovery scans a 49 by 21 by 49 block box around each player.
	 */
	private static final int PLAYER_DISCOVERY_RADIUS = 24;
	private static final int PLAYER_DISCOVERY_VERTICAL_RADIUS = 10;
	/**
	 * Tie-breaker applied after distance in every sort here, so equal-distance candidates always
	 * resolve the same way.
	 */
	private static final Comparator<BlockPos> POSITION_ORDER = Comparator
			.comparingInt(BlockPos::getX)
			.thenComparingInt(BlockPos::getY)
			.thenComparingInt(BlockPos::getZ);
	/**
	 * Expiry ticks held only in this static map, keyed by dimension and position; removeBattery,
	 * removeStaleBatteryRecords and expiry in recordVisualActivity clear entries.
	 */
	private static final Map<BatteryKey, Long> CHARGING_UNTIL_TICK = new HashMap<>();
	private static final Map<BatteryKey, Long> DISCHARGING_UNTIL_TICK = new HashMap<>();

	private BatteryPowerController() {
	}

	/**
	 * Processes only the Mars surface level, with the Mars check enabled.
	 */
	public static void serverTick(MinecraftServer server) {
		final int serverTick = server.getTickCount();
		if (serverTick % POWER_INTERVAL_TICKS != 0) {
			return;
		}

		// getLevel can return null when that dimension is not present on the server, in which case
		// nothing runs.
		final ServerLevel mars = server.getLevel(MarsDimensions.SURFACE);
		if (mars != null) {
			processLevel(mars, serverTick, true);
		}
	}

	/**
	 * Lets tests drive one interval on any level at a chosen tick, with the Mars check optionally
	 * skipped.
	 */
	static void processLevelForTest(ServerLevel level, long gameTick, boolean requireMarsDimension) {
		processLevel(level, gameTick, requireMarsDimension);
	}

	/**
	 * Returns empty when the chunk is unloaded or the block is not a battery. An existing record
	 * is returned after its block visual is refreshed. Otherwise a BatteryRecord.empty record
	 * stamped with the current server tick is stored and returned. discoverBatteriesNear calls
	 * this for every position in its box.
	 */
	public static Optional<BatteryRecord> ensureBattery(ServerLevel level, BlockPos pos) {
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(pos, "pos");
		if (!isBattery(level, pos)) {
			return Optional.empty();
		}

		final PelnevioWorldState worldState = PelnevioState.world(level);
		final Optional<BatteryRecord> existing = worldState.batteryRecord(level.dimension(), pos);
		if (existing.isPresent()) {
			BatteryKey key = new BatteryKey(level.dimension(), pos);
			syncBatteryVisual(level, pos, existing.orElseThrow(), visualStatus(existing.orElseThrow(), key, level.getServer().getTickCount()));
			return existing;
		}

		// Shown as RED, the status visualStatus gives to an empty record.
		final BatteryRecord created = BatteryRecord.empty(level.dimension(), pos, level.getServer().getTickCount());
		worldState.putBatteryRecord(created);
		syncBatteryVisual(level, pos, created, BatteryStatus.RED);
		return Optional.of(created);
	}

	/**
	 * Clears both activity timers first so a battery placed later at the same spot does not
	 * inherit a stale charging or discharging status; returns whatever the world state reports for
	 * the removal.
	 */
	public static boolean removeBattery(ServerLevel level, BlockPos pos) {
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(pos, "pos");
		BatteryKey key = new BatteryKey(level.dimension(), pos);
		CHARGING_UNTIL_TICK.remove(key);
		DISCHARGING_UNTIL_TICK.remove(key);
		return PelnevioState.world(level).removeBatteryRecord(level.dimension(), pos);
	}

	public static Optional<BatteryRecord> batteryRecord(ServerLevel level, BlockPos pos) {
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(pos, "pos");
		return PelnevioState.world(level).batteryRecord(level.dimension(), pos);
	}

	/**
	 * Scans every stored record and keeps those in this dimension with positive charge whose block
	 * is still a loaded battery within a sphere of radius 10. An offset of (6,8,0) gives 100 and
	 * is kept; an offset of (6,8,1) gives 101 and is not. The closest is chosen, with position
	 * order breaking ties.
	 */
	public static Optional<BatteryRecord> nearestChargedBattery(ServerLevel level, BlockPos center) {
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(center, "center");
		return PelnevioState.world(level).batteryRecords().stream()
				.filter(record -> record.dimension().equals(level.dimension()))
				.filter(record -> record.chargeUnits() > 0)
				.filter(record -> isBattery(level, record.position()))
				.filter(record -> distanceSquared(center, record.position()) <= squared(10))
				.sorted(java.util.Comparator.comparingLong((BatteryRecord record) -> distanceSquared(center, record.position()))
						.thenComparing(BatteryRecord::position, POSITION_ORDER))
				.findFirst();
	}

	/**
	 * Same range, dimension and block filters as nearestChargedBattery but without the charge
	 * filter, so empty batteries are listed too, nearest first.
	 */
	public static List<BatteryRecord> linkedBatteries(ServerLevel level, BlockPos center) {
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(center, "center");
		return PelnevioState.world(level).batteryRecords().stream()
				.filter(record -> record.dimension().equals(level.dimension()))
				.filter(record -> isBattery(level, record.position()))
				.filter(record -> distanceSquared(center, record.position()) <= squared(10))
				.sorted(java.util.Comparator.comparingLong((BatteryRecord record) -> distanceSquared(center, record.position()))
						.thenComparing(BatteryRecord::position, POSITION_ORDER))
				.toList();
	}

	public static int linkedBatteryCount(ServerLevel level, BlockPos center) {
		return linkedBatteries(level, center).size();
	}

	public static boolean hasChargedLinkedBattery(ServerLevel level, BlockPos center) {
		return nearestChargedBattery(level, center).isPresent();
	}

	public static AuxiliaryPowerSource consumeAuxiliaryPower(ServerLevel level, BlockPos consumer, int coreRadius, int batteryUnits) {
		return consumeAuxiliaryPower(level, consumer, coreRadius, batteryUnits, true);
	}

	public static AuxiliaryPowerSource consumeAuxiliaryPowerForTest(ServerLevel level, BlockPos consumer, int coreRadius, int batteryUnits) {
		return consumeAuxiliaryPower(level, consumer, coreRadius, batteryUnits, false);
	}

	/**
	 * Scans the cube of side 2r+1 around the consumer and keeps loaded habitat cores inside the
	 * sphere of radius r. A core with an active panel within 10 blocks becomes a SOLAR candidate.
	 * Otherwise its nearest charged battery becomes a BATTERY candidate if it holds at least
	 * batteryUnits. Solar costs nothing; a winning battery is debited.
	 */
	private static AuxiliaryPowerSource consumeAuxiliaryPower(
			ServerLevel level,
			BlockPos consumer,
			int coreRadius,
			int batteryUnits,
			boolean requireMarsDimension
	) {
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(consumer, "consumer");
		// A negative radius or a non-positive request returns NONE without scanning; radius 0
		// checks only the consumer's own position.
		if ((requireMarsDimension && !MarsEnvironmentRules.isMars(level)) || coreRadius < 0 || batteryUnits <= 0) {
			return AuxiliaryPowerSource.NONE;
		}

		final List<AuxiliaryPowerCandidate> candidates = new ArrayList<>();
		for (BlockPos core : BlockPos.betweenClosed(
				consumer.getX() - coreRadius,
				consumer.getY() - coreRadius,
				consumer.getZ() - coreRadius,
				consumer.getX() + coreRadius,
				consumer.getY() + coreRadius,
				consumer.getZ() + coreRadius
		)) {
			final long distance = distanceSquared(consumer, core);
			if (distance <= squared(coreRadius) && level.hasChunkAt(core) && isHabitatCore(level, core)) {
				if (hasActiveLinkedSolarPanel(level, core, requireMarsDimension)) {
					candidates.add(new AuxiliaryPowerCandidate(core.immutable(), distance, AuxiliaryPowerSource.SOLAR, null));
					continue;
				}
				// Only the core's nearest charged battery is considered: if it holds 50 units and
				// 100 are requested, the core yields no candidate even when a farther battery
				// holds enough.
				nearestChargedBattery(level, core)
						.filter(record -> record.chargeUnits() >= batteryUnits)
						.ifPresent(record -> candidates.add(new AuxiliaryPowerCandidate(core.immutable(), distance, AuxiliaryPowerSource.BATTERY, record)));
			}
		}

		// Solar-powered cores win over battery-backed ones, then the closest core.
		final Optional<AuxiliaryPowerCandidate> selected = candidates.stream()
				.sorted(java.util.Comparator.comparingInt((AuxiliaryPowerCandidate candidate) -> candidate.source() == AuxiliaryPowerSource.SOLAR ? 0 : 1)
						.thenComparingLong(AuxiliaryPowerCandidate::distanceSquared)
						.thenComparing(AuxiliaryPowerCandidate::core, POSITION_ORDER))
				.findFirst();
		if (selected.isPresent() && selected.orElseThrow().source() != AuxiliaryPowerSource.SOLAR) {
			final BatteryRecord battery = selected.orElseThrow().battery();
			if (battery != null && battery.chargeUnits() >= batteryUnits) {
				final long gameTick = level.getServer().getTickCount();
				// For example, a battery at 24,000 with a request of 100 is stored as 23,900,
				// stamped with the current server tick.
				final BatteryRecord updated = battery.withChargeUnits(battery.chargeUnits() - batteryUnits, gameTick);
				final PelnevioWorldState worldState = PelnevioState.world(level);
				worldState.putBatteryRecord(updated);
				final BatteryKey key = new BatteryKey(level.dimension(), battery.position());
				// Marks the battery as discharging so its block shows BLUE for the next 400 ticks.
				recordVisualActivity(key, gameTick, false, true);
				syncBatteryVisual(level, battery.position(), updated, visualStatus(updated, key, gameTick));
				return AuxiliaryPowerSource.BATTERY;
			}
			return AuxiliaryPowerSource.NONE;
		}
		// Reached for a SOLAR winner or when no candidate exists, which maps to NONE.
		return selected.map(AuxiliaryPowerCandidate::source).orElse(AuxiliaryPowerSource.NONE);
	}

	/**
	 * Buckets the charge after BatteryRecord.sanitizeCharge: 0 or less gives 0, 24,000 or more
	 * gives 4, 18,000 to 23,999 gives 3, 12,000 to 17,999 gives 2, and 1 to 11,999 gives 1. For
	 * example, 12,000 gives 2.
	 */
	public static int chargeLevel(int chargeUnits) {
		final int charge = BatteryRecord.sanitizeCharge(chargeUnits);
		if (charge <= 0) {
			return 0;
		}
		if (charge >= BATTERY_CAPACITY_UNITS) {
			return 4;
		}
		if (charge >= BATTERY_CAPACITY_UNITS * 3 / 4) {
			return 3;
		}
		if (charge >= BATTERY_CAPACITY_UNITS / 2) {
			return 2;
		}
		return 1;
	}

	public static void refreshBatteryVisual(ServerLevel level, BlockPos pos) {
		refreshBatteryVisual(level, pos, level.getServer().getTickCount());
	}

	/**
	 * Does nothing when no record exists at the position.
	 */
	static void refreshBatteryVisual(ServerLevel level, BlockPos pos, long gameTick) {
		batteryRecord(level, pos).ifPresent(record -> syncBatteryVisual(level, pos, record, visualStatus(record, new BatteryKey(level.dimension(), pos), gameTick)));
	}

	/**
	 * Returns true for battery, solar panel and habitat core blocks, and false for anything else
	 * so the caller can handle it. For each block type, MachineDimensionRules gets first claim on
	 * the interaction.
	 */
	public static boolean inspect(ServerLevel level, BlockPos pos, Player player) {
		final BlockState state = level.getBlockState(pos);
		if (state.is(PelnevioStaticBlocks.BATTERY.get())) {
			if (MachineDimensionRules.handleInactiveInteraction(level, pos, player)) {
				return true;
			}
			// Creates a record for a battery that discovery has not reached yet, so the lookup
			// below finds one.
			ensureBattery(level, pos);
			batteryRecord(level, pos).ifPresent(record -> sendStatus(player, batteryStatusMessage(level, pos, record), batteryStatusCue(level, pos, record)));
			return true;
		}
		if (state.is(PelnevioStaticBlocks.SOLAR_PANEL.get())) {
			if (MachineDimensionRules.handleInactiveInteraction(level, pos, player)) {
				return true;
			}
			sendStatus(player, solarStatusMessage(level, pos), solarStatusCue(level, pos));
			return true;
		}
		if (state.is(PelnevioStaticBlocks.HABITAT_CORE.get())) {
			if (MachineDimensionRules.handleInactiveInteraction(level, pos, player)) {
				return true;
			}
			sendStatus(player, habitatCoreStatusMessage(level, pos), habitatCoreStatusCue(level, pos));
			return true;
		}
		return false;
	}

	/**
	 * Discovery runs before pruning, and both run before the snapshot, so the snapshot holds only
	 * current batteries. Charging runs before discharging, so a core can draw units a panel
	 * delivered in this same interval. Both steps work on MutableBattery copies, and each battery
	 * is written back once at the end.
	 */
	private static void processLevel(ServerLevel level, long gameTick, boolean requireMarsDimension) {
		if (requireMarsDimension && !MarsEnvironmentRules.isMars(level)) {
			return;
		}

		discoverBatteriesAroundPlayers(level);
		removeStaleBatteryRecords(level);

		final PelnevioWorldState worldState = PelnevioState.world(level);
		final Map<BatteryKey, MutableBattery> batteries = trackedBatteries(level, worldState);
		if (batteries.isEmpty()) {
			return;
		}

		final Map<BatteryKey, Integer> chargedUnits = chargeFromLinkedSolarPanels(level, batteries, requireMarsDimension);
		// Sees charge added by the previous step, so a battery that was empty but was charged this
		// interval can now be chosen by a core.
		final Map<BatteryKey, Integer> dischargedUnits = dischargeLinkedHabitatCores(level, batteries, requireMarsDimension);
		for (MutableBattery battery : batteries.values()) {
			final BatteryKey key = battery.key();
			final boolean charged = chargedUnits.getOrDefault(key, 0) > 0;
			final boolean discharged = dischargedUnits.getOrDefault(key, 0) > 0;
			// The starting record is rebuilt with the final charge, stamped with this game tick.
			BatteryRecord updated = battery.record().withChargeUnits(battery.charge(), gameTick);
			// Unchanged batteries are not rewritten, but any activity forces a save. For example,
			// +200 from a panel and −200 to a core nets zero and is still stored.
			if (updated.chargeUnits() != battery.record().chargeUnits() || charged || discharged) {
				worldState.putBatteryRecord(updated);
			}
			// Called for every battery, so expired timers across the whole map are pruned each
			// interval.
			recordVisualActivity(key, gameTick, charged, discharged);
			syncBatteryVisual(level, key.position(), updated, visualStatus(updated, key, gameTick));
		}
	}

	/**
	 * Every recipient list is built before any charge is added. A battery filled by an earlier
	 * panel therefore stays in later panels' lists and simply accepts nothing from them. Panels
	 * are handled in position order, so earlier panels fill shared batteries first.
	 */
	private static Map<BatteryKey, Integer> chargeFromLinkedSolarPanels(
			ServerLevel level,
			Map<BatteryKey, MutableBattery> batteries,
			boolean requireMarsDimension
	) {
		final Map<BlockPos, List<BatteryKey>> recipientsByPanel = new LinkedHashMap<>();
		for (BlockPos panel : activeSolarPanelsNearBatteries(level, batteries, requireMarsDimension)) {
			final List<BatteryKey> recipients = linkedNonFullBatteries(panel, batteries);
			if (!recipients.isEmpty()) {
				recipientsByPanel.put(panel, recipients);
			}
		}

		final Map<BatteryKey, Integer> charged = new HashMap<>();
		for (List<BatteryKey> recipients : recipientsByPanel.values()) {
			// Each panel splits its output evenly; the nearest batteries take the leftover units.
			final int recipientCount = recipients.size();
			// With 3 recipients the base share is 66 and the remainder is 2, so the shares are 67,
			// 67 and 66, which total 200. With more than 200 recipients the base is 0 and only the
			// first 200 get one unit each.
			final int baseShare = SOLAR_OUTPUT_UNITS_PER_INTERVAL / recipientCount;
			final int remainder = SOLAR_OUTPUT_UNITS_PER_INTERVAL % recipientCount;
			for (int index = 0; index < recipients.size(); index++) {
				final BatteryKey key = recipients.get(index);
				final MutableBattery battery = batteries.get(key);
				final int share = baseShare + (index < remainder ? 1 : 0);
				// Capped at free space: a battery at 23,950 offered 67 takes 50, and the other 17
				// units are lost rather than passed on.
				final int accepted = battery.addCharge(share);
				if (accepted > 0) {
					// A battery near several panels accumulates the total it accepted from all of
					// them.
					charged.merge(key, accepted, Integer::sum);
				}
			}
		}
		return charged;
	}

	/**
	 * Cores with an active linked panel are skipped. Each remaining core picks the nearest battery
	 * with charge above zero, using charge from before any draining in this step. Demand is 200
	 * units times the number of cores that picked a battery. A battery holding 300 that is picked
	 * by two cores is asked for 400 and gives 300.
	 */
	private static Map<BatteryKey, Integer> dischargeLinkedHabitatCores(
			ServerLevel level,
			Map<BatteryKey, MutableBattery> batteries,
			boolean requireMarsDimension
	) {
		final Map<BatteryKey, Integer> coreCounts = new HashMap<>();
		for (BlockPos core : habitatCoresNearBatteries(level, batteries)) {
			if (hasActiveLinkedSolarPanel(level, core, requireMarsDimension)) {
				continue;
			}
			nearestChargedBattery(core, batteries).ifPresent(key -> coreCounts.merge(key, 1, Integer::sum));
		}

		final Map<BatteryKey, Integer> discharged = new HashMap<>();
		for (Map.Entry<BatteryKey, Integer> entry : coreCounts.entrySet()) {
			final MutableBattery battery = batteries.get(entry.getKey());
			final int requested = CORE_DISCHARGE_UNITS_PER_INTERVAL * entry.getValue();
			// Capped at the stored charge, so the battery never goes below zero.
			final int removed = battery.removeCharge(requested);
			if (removed > 0) {
				discharged.put(entry.getKey(), removed);
			}
		}
		return discharged;
	}

	/**
	 * Checks the 21-cubed (9,261) positions around each battery, keeps the panels inside the
	 * radius-10 sphere, and deduplicates by position. The result is sorted so panel processing
	 * order does not depend on battery iteration order.
	 */
	private static List<BlockPos> activeSolarPanelsNearBatteries(
			ServerLevel level,
			Map<BatteryKey, MutableBattery> batteries,
			boolean requireMarsDimension
	) {
		final Map<BlockPos, BlockPos> panels = new LinkedHashMap<>();
		for (BatteryKey battery : batteries.keySet()) {
			for (BlockPos candidate : positionsInLinkCube(battery.position())) {
				if (distanceSquared(battery.position(), candidate) <= squared(10)
						&& isSolarPanelActive(level, candidate, requireMarsDimension)) {
					panels.put(candidate.immutable(), candidate.immutable());
				}
			}
		}
		return panels.values().stream().sorted(POSITION_ORDER).toList();
	}

	/**
	 * Nearest-first order decides which batteries get the remainder units when the panel's output
	 * does not divide evenly.
	 */
	private static List<BatteryKey> linkedNonFullBatteries(BlockPos panel, Map<BatteryKey, MutableBattery> batteries) {
		return batteries.values().stream()
				.filter(battery -> battery.charge() < BATTERY_CAPACITY_UNITS)
				.filter(battery -> distanceSquared(panel, battery.key().position()) <= squared(10))
				.sorted(java.util.Comparator.comparingLong((MutableBattery battery) -> distanceSquared(panel, battery.key().position()))
						.thenComparing(battery -> battery.key().position(), POSITION_ORDER))
				.map(MutableBattery::key)
				.toList();
	}

	/**
	 * Gathers cores the same way panels are gathered, without any power check; solar-powered cores
	 * are filtered out by the caller.
	 */
	private static List<BlockPos> habitatCoresNearBatteries(ServerLevel level, Map<BatteryKey, MutableBattery> batteries) {
		final Map<BlockPos, BlockPos> cores = new LinkedHashMap<>();
		for (BatteryKey battery : batteries.keySet()) {
			for (BlockPos candidate : positionsInLinkCube(battery.position())) {
				if (distanceSquared(battery.position(), candidate) <= squared(10)
						&& isHabitatCore(level, candidate)) {
					cores.put(candidate.immutable(), candidate.immutable());
				}
			}
		}
		return cores.values().stream().sorted(POSITION_ORDER).toList();
	}

	/**
	 * Uses the in-progress charge on the MutableBattery copies rather than the stored records,
	 * unlike the public overload.
	 */
	private static Optional<BatteryKey> nearestChargedBattery(BlockPos center, Map<BatteryKey, MutableBattery> batteries) {
		return batteries.values().stream()
				.filter(battery -> battery.charge() > 0)
				.filter(battery -> distanceSquared(center, battery.key().position()) <= squared(10))
				.sorted(java.util.Comparator.comparingLong((MutableBattery battery) -> distanceSquared(center, battery.key().position()))
						.thenComparing(battery -> battery.key().position(), POSITION_ORDER))
				.map(MutableBattery::key)
				.findFirst();
	}

	private static List<BlockPos> activeLinkedSolarPanels(ServerLevel level, BlockPos center, boolean requireMarsDimension) {
		return positionsInLinkCube(center).stream()
				.filter(pos -> distanceSquared(center, pos) <= squared(10))
				.filter(pos -> isSolarPanelActive(level, pos, requireMarsDimension))
				.sorted(POSITION_ORDER)
				.toList();
	}

	private static void discoverBatteriesAroundPlayers(ServerLevel level) {
		for (ServerPlayer player : level.players()) {
			discoverBatteriesNear(level, player.blockPosition());
		}
	}

	/**
	 * Calls ensureBattery on all 21,609 positions of the box. This creates missing records and
	 * refreshes the visuals of existing ones, and it skips unloaded positions.
	 */
	public static void discoverBatteriesNear(ServerLevel level, BlockPos center) {
		for (BlockPos pos : BlockPos.betweenClosed(
				center.getX() - PLAYER_DISCOVERY_RADIUS,
				center.getY() - PLAYER_DISCOVERY_VERTICAL_RADIUS,
				center.getZ() - PLAYER_DISCOVERY_RADIUS,
				center.getX() + PLAYER_DISCOVERY_RADIUS,
				center.getY() + PLAYER_DISCOVERY_VERTICAL_RADIUS,
				center.getZ() + PLAYER_DISCOVERY_RADIUS
		)) {
			ensureBattery(level, pos);
		}
	}

	private static void removeStaleBatteryRecords(ServerLevel level) {
		final PelnevioWorldState worldState = PelnevioState.world(level);
		// Iterates over a copy because records are removed from the world state during the loop.
		// Records in unloaded chunks are kept because their block cannot be checked.
		for (BatteryRecord record : List.copyOf(worldState.batteryRecords())) {
			if (record.dimension().equals(level.dimension())
					&& level.hasChunkAt(record.position())
					&& !level.getBlockState(record.position()).is(PelnevioStaticBlocks.BATTERY.get())) {
				BatteryKey key = new BatteryKey(record.dimension(), record.position());
				CHARGING_UNTIL_TICK.remove(key);
				DISCHARGING_UNTIL_TICK.remove(key);
				worldState.removeBatteryRecord(level.dimension(), record.position());
			}
		}
	}

	/**
	 * Inserted in position order into a LinkedHashMap, so later steps iterate batteries
	 * deterministically.
	 */
	private static Map<BatteryKey, MutableBattery> trackedBatteries(ServerLevel level, PelnevioWorldState worldState) {
		final Map<BatteryKey, MutableBattery> batteries = new LinkedHashMap<>();
		worldState.batteryRecords().stream()
				.filter(record -> record.dimension().equals(level.dimension()))
				.filter(record -> isBattery(level, record.position()))
				.sorted(java.util.Comparator.comparing(BatteryRecord::position, POSITION_ORDER))
				.forEach(record -> {
					BatteryKey key = new BatteryKey(record.dimension(), record.position());
					batteries.put(key, new MutableBattery(key, record));
				});
		return batteries;
	}

	/**
	 * Writes both STATUS and LEVEL together. Block states are shared canonical instances, so
	 * reference inequality means a property really changed; unchanged blocks therefore cause no
	 * update.
	 */
	private static void syncBatteryVisual(ServerLevel level, BlockPos pos, BatteryRecord record, BatteryStatus status) {
		if (!isBattery(level, pos)) {
			return;
		}

		final BlockState current = level.getBlockState(pos);
		final BlockState updated = current
				.setValue(BatteryBlock.STATUS, status)
				.setValue(BatteryBlock.LEVEL, chargeLevel(record.chargeUnits()));
		if (updated != current) {
			level.setBlock(pos, updated, net.minecraft.world.level.block.Block.UPDATE_ALL);
		}
	}

	/**
	 * New expiry ticks overwrite older ones. Pruning then removes every entry, for any battery,
	 * whose expiry is at or before this tick.
	 */
	private static void recordVisualActivity(BatteryKey key, long gameTick, boolean charged, boolean discharged) {
		if (charged) {
			CHARGING_UNTIL_TICK.put(key, gameTick + VISUAL_ACTIVITY_TICKS);
		}
		if (discharged) {
			DISCHARGING_UNTIL_TICK.put(key, gameTick + VISUAL_ACTIVITY_TICKS);
		}
		CHARGING_UNTIL_TICK.entrySet().removeIf(entry -> entry.getValue() <= gameTick);
		DISCHARGING_UNTIL_TICK.entrySet().removeIf(entry -> entry.getValue() <= gameTick);
	}

	// Empty beats recent discharge, which beats full, which beats recent charging.
	private static BatteryStatus visualStatus(BatteryRecord record, BatteryKey key, long gameTick) {
		// For example, a full battery debited at tick T shows BLUE until T+400 and GREEN
		// afterwards.
		if (record.empty()) {
			return BatteryStatus.RED;
		}
		if (DISCHARGING_UNTIL_TICK.getOrDefault(key, 0L) > gameTick) {
			return BatteryStatus.BLUE;
		}
		if (record.full()) {
			return BatteryStatus.GREEN;
		}
		if (CHARGING_UNTIL_TICK.getOrDefault(key, 0L) > gameTick) {
			return BatteryStatus.YELLOW;
		}
		return BatteryStatus.NEUTRAL;
	}

	/**
	 * Reads STATUS from the block itself, so the message matches what the player sees rather than
	 * a recomputed value.
	 */
	private static Component batteryStatusMessage(ServerLevel level, BlockPos pos, BatteryRecord record) {
		final BatteryStatus status = level.getBlockState(pos).getValue(BatteryBlock.STATUS);
		return Component.literal("Battery: " + batteryStatusLabel(status, record)
				+ " | " + record.chargePercent() + "% charge"
				+ " | solar panels " + activeLinkedSolarPanelCount(level, pos)
				+ " | habitat cores " + linkedHabitatCoreCount(level, pos));
	}

	private static MarsPresentationFeedback.StatusCue batteryStatusCue(ServerLevel level, BlockPos pos, BatteryRecord record) {
		final BatteryStatus status = level.getBlockState(pos).getValue(BatteryBlock.STATUS);
		return switch (status) {
			case GREEN -> MarsPresentationFeedback.StatusCue.SUCCESS;
			case YELLOW, BLUE -> MarsPresentationFeedback.StatusCue.MACHINE;
			case RED -> MarsPresentationFeedback.StatusCue.WARNING;
			// NEUTRAL with an empty record still warns, matching the "empty" label override below.
			case NEUTRAL -> record.empty()
					? MarsPresentationFeedback.StatusCue.WARNING
					: MarsPresentationFeedback.StatusCue.INFO;
		};
	}

	private static String batteryStatusLabel(BatteryStatus status, BatteryRecord record) {
		// An empty record reads "empty" whatever status the block currently shows.
		if (record.empty()) {
			return "empty";
		}
		return switch (status) {
			case GREEN -> "full";
			case YELLOW -> "charging";
			case BLUE -> "discharging";
			case RED -> "empty";
			case NEUTRAL -> "stored";
		};
	}

	private static Component solarStatusMessage(ServerLevel level, BlockPos pos) {
		return Component.literal("Solar Panel: " + solarStatusLabel(level, pos)
				+ " | " + (linkedHabitatCoreCount(level, pos) > 0 ? "habitat core connected" : "no habitat core")
				+ " | batteries " + linkedBatteryCount(level, pos));
	}

	private static MarsPresentationFeedback.StatusCue solarStatusCue(ServerLevel level, BlockPos pos) {
		return isSolarPanelActive(level, pos)
				? MarsPresentationFeedback.StatusCue.INFO
				: MarsPresentationFeedback.StatusCue.WARNING;
	}

	/**
	 * Checks run in a different order from isSolarPanelActive: sky and daytime come before the
	 * Mars check. A panel outside Mars at night therefore reads "night" rather than "inactive".
	 */
	private static String solarStatusLabel(ServerLevel level, BlockPos pos) {
		if (!isSolarPanel(level, pos)) {
			return "inactive";
		}
		if (!LifeSupportCoverage.hasSkyExposure(level, pos)) {
			return "sky blocked";
		}
		if (!isDaytime(level)) {
			return "night";
		}
		if (!MarsEnvironmentRules.isMars(level)) {
			return "inactive";
		}
		if (isDustStormActive(level, true)) {
			return "storm";
		}
		return "active";
	}

	private static Component habitatCoreStatusMessage(ServerLevel level, BlockPos pos) {
		// Outside Mars, battery power is never reported, matching consumeAuxiliaryPower's Mars
		// check; a solar panel still takes precedence on any dimension.
		final Optional<BatteryRecord> battery = MarsEnvironmentRules.isMars(level)
				? nearestChargedBattery(level, pos)
				: Optional.empty();
		final String power = hasActiveLinkedSolarPanel(level, pos)
				? "solar power"
				: battery.map(batteryRecord -> "battery power " + batteryRecord.chargePercent() + "%").orElse("no power");
		return Component.literal("Habitat Core: " + power + " | batteries " + linkedBatteryCount(level, pos));
	}

	private static MarsPresentationFeedback.StatusCue habitatCoreStatusCue(ServerLevel level, BlockPos pos) {
		if (hasActiveLinkedSolarPanel(level, pos)) {
			return MarsPresentationFeedback.StatusCue.INFO;
		}
		return MarsEnvironmentRules.isMars(level) && nearestChargedBattery(level, pos).isPresent()
				? MarsPresentationFeedback.StatusCue.MACHINE
				: MarsPresentationFeedback.StatusCue.WARNING;
	}

	/**
	 * Server players get the styled feedback cue; any other Player only sees the overlay message.
	 */
	private static void sendStatus(Player player, Component message, MarsPresentationFeedback.StatusCue cue) {
		if (player instanceof ServerPlayer serverPlayer) {
			MarsPresentationFeedback.status(serverPlayer, message, cue);
		} else {
			player.sendOverlayMessage(message);
		}
	}

	private static boolean isDaytime(ServerLevel level) {
		// Java's % keeps the sign of the left operand, so a negative clock value stays negative
		// here and the time >= 0 test treats it as not daytime.
		final long time = level.getDefaultClockTime() % DustStormController.DAY_TICKS;
		return time >= 0L && time < DustStormController.DAYTIME_END_TICK;
	}

	private static boolean isDustStormActive(ServerLevel level, boolean requireMarsDimension) {
		return DustStormController.isActive(level, requireMarsDimension);
	}

	/**
	 * The chunk check makes unloaded positions count as not being a battery.
	 */
	private static boolean isBattery(ServerLevel level, BlockPos pos) {
		return level.hasChunkAt(pos) && level.getBlockState(pos).is(PelnevioStaticBlocks.BATTERY.get());
	}

	private static boolean isSolarPanel(ServerLevel level, BlockPos pos) {
		return level.hasChunkAt(pos) && level.getBlockState(pos).is(PelnevioStaticBlocks.SOLAR_PANEL.get());
	}

	private static boolean isHabitatCore(ServerLevel level, BlockPos pos) {
		return level.hasChunkAt(pos) && level.getBlockState(pos).is(PelnevioStaticBlocks.HABITAT_CORE.get());
	}

	/**
	 * Returns all 9,261 positions of a cube with radius 10 as immutable copies; every caller
	 * filters them down to the radius-10 sphere.
	 */
	private static List<BlockPos> positionsInLinkCube(BlockPos center) {
		final List<BlockPos> positions = new ArrayList<>();
		final int radius = 10;
		for (BlockPos pos : BlockPos.betweenClosed(
				center.getX() - radius,
				center.getY() - radius,
				center.getZ() - radius,
				center.getX() + radius,
				center.getY() + radius,
				center.getZ() + radius
		)) {
			positions.add(pos.immutable());
		}
		return positions;
	}

	private static long distanceSquared(BlockPos first, BlockPos second) {
		// Widening to long keeps the squared sum from overflowing int at very distant coordinates.
		final long dx = (long) first.getX() - second.getX();
		final long dy = (long) first.getY() - second.getY();
		final long dz = (long) first.getZ() - second.getZ();
		return dx * dx + dy * dy + dz * dz;
	}

	private static int squared(int value) {
		return value * value;
	}

	/**
	 * Copies the position to an immutable one, so mutable cursors from betweenClosed cannot change
	 * a key after it is stored in the hash maps.
	 */
	private record BatteryKey(ResourceKey<Level> dimension, BlockPos position) {
		private BatteryKey {
			position = position.immutable();
		}
	}

	public enum AuxiliaryPowerSource {
		NONE,
		SOLAR,
		BATTERY
	}

	/**
	 * battery is null for SOLAR candidates and holds the nearest charged record for BATTERY
	 * candidates.
	 */
	private record AuxiliaryPowerCandidate(BlockPos core, long distanceSquared, AuxiliaryPowerSource source, BatteryRecord battery) {
	}

	public static boolean isSolarPanelActive(ServerLevel level, BlockPos panel) {
		return isSolarPanelActive(level, panel, true);
	}

	/**
	 * Active only when all of the following hold: the level is Mars (if required), the block is a
	 * loaded solar panel, it is daytime, the panel has sky exposure, and no dust storm is active.
	 */
	static boolean isSolarPanelActive(ServerLevel level, BlockPos panel, boolean requireMarsDimension) {
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(panel, "panel");
		return (!requireMarsDimension || MarsEnvironmentRules.isMars(level))
				&& isSolarPanel(level, panel)
				&& isDaytime(level)
				&& LifeSupportCoverage.hasSkyExposure(level, panel)
				&& !isDustStormActive(level, requireMarsDimension);
	}

	public static boolean hasActiveLinkedSolarPanel(ServerLevel level, BlockPos core) {
		return hasActiveLinkedSolarPanel(level, core, true);
	}

	static boolean hasActiveLinkedSolarPanel(ServerLevel level, BlockPos core, boolean requireMarsDimension) {
		return !activeLinkedSolarPanels(level, core, requireMarsDimension).isEmpty();
	}

	public static int activeLinkedSolarPanelCount(ServerLevel level, BlockPos center) {
		return activeLinkedSolarPanels(level, center, true).size();
	}

	/**
	 * Counts every habitat core within the radius-10 sphere, with no check on whether it is
	 * powered.
	 */
	public static int linkedHabitatCoreCount(ServerLevel level, BlockPos center) {
		return positionsInLinkCube(center).stream()
				.filter(pos -> distanceSquared(center, pos) <= squared(10))
				.filter(pos -> isHabitatCore(level, pos))
				.toList()
				.size();
	}

	/**
	 * Working copy of one battery for a single interval. record keeps the starting state for
	 * comparison and as the base for withChargeUnits, while charge changes.
	 */
	private static final class MutableBattery {
		private final BatteryKey key;
		private final BatteryRecord record;
		private int charge;

		private MutableBattery(BatteryKey key, BatteryRecord record) {
			this.key = key;
			this.record = record;
			this.charge = record.chargeUnits();
		}

		private BatteryKey key() {
			return key;
		}

		private BatteryRecord record() {
			return record;
		}

		private int charge() {
			return charge;
		}

		private int addCharge(int amount) {
			// Negative amounts are treated as 0, and the result is capped at free space: 23,900
			// stored plus 200 offered accepts 100.
			final int accepted = Math.min(Math.max(0, amount), BATTERY_CAPACITY_UNITS - charge);
			charge += accepted;
			return accepted;
		}

		private int removeCharge(int amount) {
			// Negative amounts are treated as 0, and the removal is capped at the stored charge.
			final int removed = Math.min(Math.max(0, amount), charge);
			charge -= removed;
			return removed;
		}
	}
}
