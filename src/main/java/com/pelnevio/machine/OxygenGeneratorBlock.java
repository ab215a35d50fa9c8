/*
 * Implements the oxygen generator block: it holds an LED status state property and reports the
 * generator's condition to players who use it. refreshStatus works out a status from the Mars
 * dimension rule, the powered habitat-core link, the block entity's active window and the nearest
 * water tank snapshot. It then writes that status back through the entity's recordStatus, which
 * also sets the LED colour using ledStatus. inspect runs that refresh on the server side only and
 * turns the result into a message and a feedback cue. When several conditions hold, missing power
 * wins over active, active wins over missing water, and missing water wins over operational.
 */
package com.pelnevio.machine;

import com.pelnevio.content.PelnevioLedProperties;
import com.pelnevio.content.PelnevioLedStatus;
import com.pelnevio.life.LifeSupportCoverage;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

public final class OxygenGeneratorBlock extends BaseEntityBlock {
	public static final MapCodec<OxygenGeneratorBlock> CODEC = simpleCodec(OxygenGeneratorBlock::new);

	public OxygenGeneratorBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// The default LED is RED, the colour ledStatus gives MISSING_POWER, which is also the
		// status a new block entity starts with.
		registerDefaultState(stateDefinition.any().setValue(PelnevioLedProperties.LED_STATUS, PelnevioLedStatus.RED));
	}

	@Override
	public MapCodec<OxygenGeneratorBlock> codec() {
		return CODEC;
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new OxygenGeneratorBlockEntity(pos, state);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(PelnevioLedProperties.LED_STATUS);
	}

	@Override
	protected InteractionResult useItemOn(
		ItemStack stack,
		BlockState state,
		Level level,
		BlockPos pos,
		Player player,
		InteractionHand hand,
		BlockHitResult hitResult
	) {
		// The held item is ignored, so using the block with or without an item gives the same
		// inspection.
		return inspect(level, pos, player);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		return inspect(level, pos, player);
	}

	public static OxygenGeneratorStatusResult refreshStatus(ServerLevel level, BlockPos pos, long gameTick) {
		return refreshStatus(level, pos, gameTick, true);
	}

	/**
	 * This variant skips the Mars dimension check and uses the test form of the habitat-core link
	 * lookup.
	 */
	static OxygenGeneratorStatusResult refreshStatusForTest(ServerLevel level, BlockPos pos, long gameTick) {
		return refreshStatus(level, pos, gameTick, false);
	}

	private static OxygenGeneratorStatusResult refreshStatus(
		ServerLevel level,
		BlockPos pos,
		long gameTick,
		boolean requireMarsDimension
	) {
		// If no generator entity is at pos, control falls through to a MISSING_POWER result and
		// nothing is recorded.
		if (level.getBlockEntity(pos) instanceof OxygenGeneratorBlockEntity generator) {
			if (requireMarsDimension && MachineDimensionRules.isInactiveOutsideMars(level)) {
				MachineDimensionRules.setInactiveVisual(level, pos);
				// Passing a null snapshot resets the stored tank reading to -1 units and a
				// capacity of 100.
				generator.recordStatus(OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_POWER, null);
				return new OxygenGeneratorStatusResult(
					OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_POWER,
					false,
					Optional.empty()
				);
			}

			boolean powered = requireMarsDimension
				? LifeSupportCoverage.poweredHabitatCoreLink(level, pos, LifeSupportCoverage.OXYGEN_GENERATOR_LINK_RADIUS).covered()
				: LifeSupportCoverage.poweredHabitatCoreLinkForTest(level, pos, LifeSupportCoverage.OXYGEN_GENERATOR_LINK_RADIUS).covered();
			Optional<WaterTankBlockEntity.WaterTankSnapshot> tank = WaterTankAccess.nearestTankSnapshot(level, pos);
			OxygenGeneratorBlockEntity.OxygenGeneratorStatus status;

			if (!powered) {
				status = OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_POWER;
			} else if (generator.activeAt(gameTick)) {
				status = OxygenGeneratorBlockEntity.OxygenGeneratorStatus.ACTIVE;
			} else if (tank.isEmpty() || tank.orElseThrow().storedUnits() < OxygenGeneratorBlockEntity.WATER_PER_INTERVAL) {
				status = OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_WATER;
			} else {
				status = OxygenGeneratorBlockEntity.OxygenGeneratorStatus.OPERATIONAL;
			}

			// Recording here also updates the LED, so inspecting the block resynchronises its
			// colour.
			generator.recordStatus(status, tank.orElse(null));
			return new OxygenGeneratorStatusResult(status, powered, tank);
		}

		return new OxygenGeneratorStatusResult(
			OxygenGeneratorBlockEntity.OxygenGeneratorStatus.MISSING_POWER,
			false,
			Optional.empty()
		);
	}

	private static InteractionResult inspect(Level level, BlockPos pos, Player player) {
		if (level instanceof ServerLevel serverLevel) {
			// When this returns true, the interaction ends there, with no status refresh and no
			// message.
			if (MachineDimensionRules.handleInactiveInteraction(serverLevel, pos, player)) {
				return InteractionResult.SUCCESS;
			}

			// The server's tick count is the gameTick that activeAt compares against.
			OxygenGeneratorStatusResult status = refreshStatus(serverLevel, pos, serverLevel.getServer().getTickCount());
			// Only a ServerPlayer gets the cue-based feedback; any other player gets a plain
			// overlay message.
			if (player instanceof ServerPlayer serverPlayer) {
				MarsPresentationFeedback.status(serverPlayer, statusMessage(status), statusCue(status));
			} else {
				player.sendOverlayMessage(statusMessage(status));
			}
		}
		// SUCCESS is returned on the client as well, even though that side does nothing.
		return InteractionResult.SUCCESS;
	}

	private static Component statusMessage(OxygenGeneratorStatusResult result) {
		return switch (result.status()) {
			// The link radius is passed as a message argument, so the text can tell the player how
			// close the habitat core must be.
			case MISSING_POWER -> Component.translatable(
				"message.pelnevio.oxygen_generator.missing_power",
				LifeSupportCoverage.OXYGEN_GENERATOR_LINK_RADIUS
			);
			case MISSING_WATER -> Component.translatable("message.pelnevio.oxygen_generator.missing_water");
			case OPERATIONAL -> Component.translatable(
				"message.pelnevio.oxygen_generator.operational",
				tankDescription(result.tank())
			);
			case ACTIVE -> Component.translatable(
				"message.pelnevio.oxygen_generator.active",
				tankDescription(result.tank())
			);
		};
	}

	private static MarsPresentationFeedback.StatusCue statusCue(OxygenGeneratorStatusResult result) {
		return switch (result.status()) {
			case MISSING_POWER, MISSING_WATER -> MarsPresentationFeedback.StatusCue.WARNING;
			case OPERATIONAL -> MarsPresentationFeedback.StatusCue.INFO;
			case ACTIVE -> MarsPresentationFeedback.StatusCue.MACHINE;
		};
	}

	/**
	 * Each status maps to a different LED colour. OxygenGeneratorBlockEntity.recordStatus uses
	 * this mapping, so changing a colour here changes what the block shows.
	 */
	static PelnevioLedStatus ledStatus(OxygenGeneratorBlockEntity.OxygenGeneratorStatus status) {
		return switch (status) {
			case MISSING_POWER -> PelnevioLedStatus.RED;
			case MISSING_WATER -> PelnevioLedStatus.YELLOW;
			case OPERATIONAL -> PelnevioLedStatus.GREEN;
			case ACTIVE -> PelnevioLedStatus.BLUE;
		};
	}

	/**
	 * Produces a units-out-of-capacity message when a snapshot is present, or the no-water message
	 * otherwise.
	 */
	private static Component tankDescription(Optional<WaterTankBlockEntity.WaterTankSnapshot> tank) {
		return tank
			.map(snapshot -> Component.translatable(
				"message.pelnevio.machine.tank.units",
				snapshot.storedUnits(),
				snapshot.capacity()
			))
			.orElseGet(() -> Component.translatable("message.pelnevio.machine.tank.no_water"));
	}

	public record OxygenGeneratorStatusResult(
		OxygenGeneratorBlockEntity.OxygenGeneratorStatus status,
		boolean powered,
		Optional<WaterTankBlockEntity.WaterTankSnapshot> tank
	) {
		/**
		 * A null tank is replaced with an empty Optional, so callers can always call methods on
		 * tank() without a null check.
		 */
		public OxygenGeneratorStatusResult {
			tank = tank == null ? Optional.empty() : tank;
		}
	}
}
