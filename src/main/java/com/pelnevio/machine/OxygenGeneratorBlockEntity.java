/*
 * Stores an oxygen generator's last reported status, the timing of its water use and its last tank
 * reading. The entity saves these values and sends them to clients. recordStatus is the single
 * place that changes the status and tank fields and sets the LED. recordWaterUse starts a new
 * active window, while shouldConsumeWater and activeAt read the timing against a caller-supplied
 * game tick. Any real change marks the entity dirty, and on the server it also pushes a block
 * update.
 */
package com.pelnevio.machine;

import com.pelnevio.content.PelnevioLedProperties;
import com.pelnevio.registry.PelnevioMachineBlockEntities;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class OxygenGeneratorBlockEntity extends BlockEntity {
	/**
	 * One unit is used every 200 ticks. The active window is also 200 ticks long, so ACTIVE lasts
	 * until the next use is due.
	 */
	public static final int WATER_PER_INTERVAL = 1;
	public static final int WATER_USE_INTERVAL_TICKS = 200;
	public static final int ACTIVE_STATUS_TICKS = 200;

	/**
	 * The sentinel means no water has been used yet. It also starts activeUntilTick, so activeAt
	 * stays false until the first use.
	 */
	private static final long NO_WATER_USE_TICK = Long.MIN_VALUE;
	private static final String STATUS_KEY = "status";
	private static final String LAST_WATER_USE_TICK_KEY = "last_water_use_tick";
	private static final String ACTIVE_UNTIL_TICK_KEY = "active_until_tick";
	private static final String LAST_TANK_UNITS_KEY = "last_tank_units";
	private static final String LAST_TANK_CAPACITY_KEY = "last_tank_capacity";

	private OxygenGeneratorStatus status = OxygenGeneratorStatus.MISSING_POWER;
	private long lastWaterUseTick = NO_WATER_USE_TICK;
	private long activeUntilTick = NO_WATER_USE_TICK;
	/**
	 * -1 means no tank has been seen, and 100 is the capacity stored when no snapshot is given.
	 */
	private int lastTankUnits = -1;
	private int lastTankCapacity = 100;

	public OxygenGeneratorBlockEntity(BlockPos pos, BlockState blockState) {
		super(PelnevioMachineBlockEntities.OXYGEN_GENERATOR.get(), pos, blockState);
	}

	public OxygenGeneratorSnapshot snapshot() {
		return new OxygenGeneratorSnapshot(status, lastWaterUseTick, activeUntilTick, lastTankUnits, lastTankCapacity);
	}

	// Also consumes when the tick counter is behind the last recorded use.
	public boolean shouldConsumeWater(long gameTick) {
		// The sentinel is tested first so the subtraction never runs against Long.MIN_VALUE, which
		// would overflow. With a last use at 1000, tick 1199 gives 199 and returns false, while
		// tick 1200 returns true.
		return lastWaterUseTick == NO_WATER_USE_TICK
			|| gameTick < lastWaterUseTick
			|| gameTick - lastWaterUseTick >= WATER_USE_INTERVAL_TICKS;
	}

	public boolean activeAt(long gameTick) {
		// With a use at 1000, activeUntilTick becomes 1200: tick 1199 is active, while tick 1200
		// and any tick before 1000 are not.
		return activeUntilTick > gameTick
			&& gameTick >= lastWaterUseTick
			&& gameTick - lastWaterUseTick < ACTIVE_STATUS_TICKS;
	}

	public void recordWaterUse(long gameTick, WaterTankBlockEntity.WaterTankSnapshot tankSnapshot) {
		lastWaterUseTick = gameTick;
		// Math.max never moves an existing later deadline earlier. activeAt still limits the
		// window by its distance from lastWaterUseTick.
		activeUntilTick = Math.max(activeUntilTick, gameTick + ACTIVE_STATUS_TICKS);
		recordStatus(OxygenGeneratorStatus.ACTIVE, tankSnapshot);
	}

	public void recordStatus(
		OxygenGeneratorStatus nextStatus,
		WaterTankBlockEntity.WaterTankSnapshot tankSnapshot
	) {
		int nextTankUnits = tankSnapshot == null ? -1 : tankSnapshot.storedUnits();
		int nextTankCapacity = tankSnapshot == null ? 100 : tankSnapshot.capacity();
		// The LED is written before the equality check, and its result counts as a change. So a
		// block state that is out of step with the stored status still leads to a save and a sync.
		boolean visualChanged = PelnevioLedProperties.setLedStatus(
			getLevel(),
			worldPosition,
			OxygenGeneratorBlock.ledStatus(nextStatus)
		);
		// When nothing has changed, the method returns early, avoiding a dirty mark and a client
		// packet.
		if (status == nextStatus
			&& lastTankUnits == nextTankUnits
			&& lastTankCapacity == nextTankCapacity
			&& !visualChanged) {
			return;
		}

		status = nextStatus;
		lastTankUnits = nextTankUnits;
		lastTankCapacity = nextTankCapacity;
		setChangedAndSync();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putString(STATUS_KEY, status.serializedName());
		output.putLong(LAST_WATER_USE_TICK_KEY, lastWaterUseTick);
		output.putLong(ACTIVE_UNTIL_TICK_KEY, activeUntilTick);
		output.putInt(LAST_TANK_UNITS_KEY, lastTankUnits);
		output.putInt(LAST_TANK_CAPACITY_KEY, lastTankCapacity);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A missing or unknown name loads as MISSING_POWER.
		status = OxygenGeneratorStatus.fromSerializedName(input.getStringOr(STATUS_KEY, OxygenGeneratorStatus.MISSING_POWER.serializedName()));
		lastWaterUseTick = input.getLongOr(LAST_WATER_USE_TICK_KEY, NO_WATER_USE_TICK);
		activeUntilTick = input.getLongOr(ACTIVE_UNTIL_TICK_KEY, NO_WATER_USE_TICK);
		lastTankUnits = input.getIntOr(LAST_TANK_UNITS_KEY, -1);
		// A stored negative capacity is clamped to 0 on load.
		lastTankCapacity = Math.max(0, input.getIntOr(LAST_TANK_CAPACITY_KEY, 100));
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// The update tag repeats the same keys as the save data, so clients receive the full
		// status and timing.
		CompoundTag tag = super.getUpdateTag(registries);
		tag.putString(STATUS_KEY, status.serializedName());
		tag.putLong(LAST_WATER_USE_TICK_KEY, lastWaterUseTick);
		tag.putLong(ACTIVE_UNTIL_TICK_KEY, activeUntilTick);
		tag.putInt(LAST_TANK_UNITS_KEY, lastTankUnits);
		tag.putInt(LAST_TANK_CAPACITY_KEY, lastTankCapacity);
		return tag;
	}

	private void setChangedAndSync() {
		setChanged();
		Level generatorLevel = getLevel();
		// The block update is sent only from the server side, using the UPDATE_CLIENTS flag.
		if (generatorLevel != null && !generatorLevel.isClientSide()) {
			BlockState state = getBlockState();
			generatorLevel.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
		}
	}

	public enum OxygenGeneratorStatus {
		MISSING_POWER,
		MISSING_WATER,
		OPERATIONAL,
		ACTIVE;

		public String serializedName() {
			// Stored names are the lower-cased constant names, such as "missing_water", so
			// renaming a constant changes what saved data must contain.
			return name().toLowerCase(Locale.ROOT);
		}

		static OxygenGeneratorStatus fromSerializedName(String name) {
			for (OxygenGeneratorStatus status : values()) {
				if (status.serializedName().equals(name)) {
					return status;
				}
			}
			return MISSING_POWER;
		}
	}

	public record OxygenGeneratorSnapshot(
		OxygenGeneratorStatus status,
		long lastWaterUseTick,
		long activeUntilTick,
		int lastTankUnits,
		int lastTankCapacity
	) {
	}
}
