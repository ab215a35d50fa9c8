/*
 * Sorts vanilla blocks and held items into Mars restrictions (exposed water, open flame or light,
 * plants and farmland), decides whether sleeping is allowed on Mars, and periodically deletes
 * restricted vanilla blocks near players on the Mars surface. restrictionForPlacement is the one
 * classifier: item use sends block items to it, and the cleanup scan runs it on every loaded block
 * state it visits. cleanupAroundPlayers is meant to be called every server tick but acts only when
 * the tick count is a multiple of 100. It then scans a cube around each Mars player and removes at
 * most 32 blocks per player. Blocks outside the "minecraft" namespace are never restricted.
 */
package com.pelnevio.environment;

import com.pelnevio.life.LifeSupportContext;
import com.pelnevio.world.MarsDimensions;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.BaseTorchBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CactusFlowerBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.CaveVinesBlock;
import net.minecraft.world.level.block.CaveVinesPlantBlock;
import net.minecraft.world.level.block.ChorusFlowerBlock;
import net.minecraft.world.level.block.ChorusPlantBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.FireflyBushBlock;
import net.minecraft.world.level.block.FlowerBedBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.GrowingPlantBodyBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.KelpBlock;
import net.minecraft.world.level.block.KelpPlantBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.SeagrassBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.TallFlowerBlock;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.TorchflowerCropBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mars 表面的环境条件附带安全规则。
 */
public final class MarsEnvironmentRules {
	/** {@link BlockState} 被恢复为空气的间隔服务器游戏刻。 */
	public static final int CLEANUP_INTERVAL_TICKS = 100;
	/** 从每个受影响玩家位置清理的正交方块半径。 */
	public static final int CLEANUP_RADIUS = 5;
	/** 每个玩家和间隔周期的最大移除次数。 */
	public static final int CLEANUP_MAX_REMOVALS_PER_PLAYER = 32;

	private MarsEnvironmentRules() {
	}

	/**
	 * Only the surface dimension key matches; every other dimension returns false.
	 */
	public static boolean isMars(Level level) {
		return level.dimension().equals(MarsDimensions.SURFACE);
	}

	/**
	 * Checks run in a fixed order and the first match wins, so a waterlogged lantern or seagrass
	 * reports EXPOSED_WATER rather than OPEN_FLAME_OR_LIGHT or VANILLA_PLANT, because its fluid
	 * state is water.
	 */
	public static Optional<MarsEnvironmentRestriction> restrictionForPlacement(BlockState state) {
		Objects.requireNonNull(state, "state");

		// Returning early here means a non-vanilla block is never restricted, even if its class
		// extends one of the vanilla types tested below.
		if (!isMinecraftBlock(state)) {
			return Optional.empty();
		}
		if (isVanillaWater(state)) {
			return Optional.of(MarsEnvironmentRestriction.EXPOSED_WATER);
		}
		if (isVanillaFireOrLight(state)) {
			return Optional.of(MarsEnvironmentRestriction.OPEN_FLAME_OR_LIGHT);
		}
		if (isVanillaPlantOrFarm(state)) {
			return Optional.of(MarsEnvironmentRestriction.VANILLA_PLANT);
		}
		return Optional.empty();
	}

	/**
	 * An empty stack is never restricted; after that, specific vanilla tools are matched first,
	 * and any other block item is judged by the block it would place.
	 */
	public static Optional<MarsEnvironmentRestriction> restrictionForItemUse(ItemStack stack) {
		Objects.requireNonNull(stack, "stack");

		if (stack.isEmpty()) {
			return Optional.empty();
		}
		if (stack.is(Items.WATER_BUCKET)) {
			return Optional.of(MarsEnvironmentRestriction.EXPOSED_WATER);
		}
		if (stack.is(Items.BONE_MEAL)) {
			return Optional.of(MarsEnvironmentRestriction.VANILLA_PLANT);
		}
		if (stack.is(Items.FLINT_AND_STEEL) || stack.is(Items.FIRE_CHARGE)) {
			return Optional.of(MarsEnvironmentRestriction.OPEN_FLAME_OR_LIGHT);
		}
		if (stack.getItem() instanceof BlockItem blockItem) {
			// The block's default state is used, so state set only at placement time, such as
			// waterlogging, is not seen here.
			return restrictionForPlacement(blockItem.getBlock().defaultBlockState());
		}
		return Optional.empty();
	}

	/**
	 * inspectPlayer evaluates coverage without consuming oxygen generator water, so asking whether
	 * a player may sleep does not use up any supply.
	 */
	public static boolean canSleepOnMars(ServerPlayer player) {
		Objects.requireNonNull(player, "player");
		return canSleep(isMars(player.level()), LifeSupportContext.inspectPlayer(player).covered());
	}

	/**
	 * Off Mars sleep is always allowed; on Mars it is allowed only when covered, so only (true,
	 * false) returns false.
	 */
	static boolean canSleep(boolean onMars, boolean covered) {
		return !onMars || covered;
	}

	public static void cleanupAroundPlayers(MinecraftServer server) {
		Objects.requireNonNull(server, "server");
		// Example: the cleanup runs at tick 200, and ticks 201 to 299 return here immediately.
		if (server.getTickCount() % CLEANUP_INTERVAL_TICKS != 0) {
			return;
		}

		// Each player gets a separate removal budget, so two players standing close together can
		// both scan the blocks their cubes share.
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			ServerLevel level = player.level();
			if (isMars(level)) {
				cleanupAround(
					level,
					player.blockPosition(),
					CLEANUP_RADIUS,
					CLEANUP_MAX_REMOVALS_PER_PLAYER
				);
			}
		}
	}

	/** 移除中心周围受限的原版方块，数量以 maxRemovals 为上限。 */
	static int cleanupAround(ServerLevel level, BlockPos center, int radius, int maxRemovals) {
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(center, "center");
		// Zero is returned without scanning for a non-Mars level, a negative radius or a
		// non-positive budget; radius 0 still scans the single center block.
		if (!isMars(level) || radius < 0 || maxRemovals <= 0) {
			return 0;
		}
		return cleanupRestrictedBlocks(level, center, radius, maxRemovals);
	}

	/**
	 * This is the same as cleanupAround except that it skips the Mars dimension check, so the scan
	 * runs on any level.
	 */
	static int cleanupAroundForTest(ServerLevel level, BlockPos center, int radius, int maxRemovals) {
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(center, "center");
		if (radius < 0 || maxRemovals <= 0) {
			return 0;
		}
		return cleanupRestrictedBlocks(level, center, radius, maxRemovals);
	}

	/**
	 * The scan covers the closed cube of side 2r+1. With the default radius 5 that is 11×11×11 =
	 * 1331 positions, visited in iteration order until the budget runs out. It returns how many
	 * blocks were actually replaced.
	 */
	private static int cleanupRestrictedBlocks(ServerLevel level, BlockPos center, int radius, int maxRemovals) {
		int removed = 0;
		for (BlockPos pos : BlockPos.betweenClosed(
			center.getX() - radius,
			center.getY() - radius,
			center.getZ() - radius,
			center.getX() + radius,
			center.getY() + radius,
			center.getZ() + radius
		)) {
			// The budget is checked before each position, so no more than maxRemovals blocks are
			// ever replaced, and the rest of the cube is left unvisited.
			if (removed >= maxRemovals) {
				break;
			}
			// Positions in chunks that are not loaded are skipped, so the scan only reads blocks
			// that are already in memory.
			if (!level.hasChunkAt(pos)) {
				continue;
			}

			BlockState state = level.getBlockState(pos);
			// Using the placement classifier keeps cleanup and placement in agreement: whatever
			// cannot be placed is also removed, and non-vanilla blocks survive.
			if (restrictionForPlacement(state).isEmpty()) {
				continue;
			}

			// UPDATE_ALL sends neighbour updates and syncs the change to clients, so blocks that
			// depend on a removed one can react.
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
			removed++;
		}
		return removed;
	}

	private static boolean isMinecraftBlock(BlockState state) {
		// The namespace comes from the block's registry key, not from its class.
		Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		return "minecraft".equals(id.getNamespace());
	}

	/**
	 * The fluid tag test also catches flowing water and any waterlogged block, not only the source
	 * block and the filled cauldron.
	 */
	private static boolean isVanillaWater(BlockState state) {
		return state.is(Blocks.WATER)
			|| state.is(Blocks.WATER_CAULDRON)
			|| state.getFluidState().is(FluidTags.WATER);
	}

	/**
	 * instanceof matches subclasses too, so wall-mounted and variant forms of these blocks are
	 * caught by their base types.
	 */
	private static boolean isVanillaFireOrLight(BlockState state) {
		Block block = state.getBlock();
		return block instanceof BaseFireBlock
			  || block instanceof BaseTorchBlock
			  || block instanceof LanternBlock
			  || block instanceof AbstractCandleBlock
			  || block instanceof CandleCakeBlock
			  || block instanceof CampfireBlock;
	}

	private static boolean isVanillaPlantOrFarm(BlockState state) {
		Block block = state.getBlock();
		// BushBlock and BonemealableBlock are broad base types, so any vanilla block that extends
		// or implements them matches here, beyond the explicit plant classes listed after them.
		return block instanceof BushBlock
			  || block instanceof BonemealableBlock
			  || block instanceof FarmlandBlock
			  || block instanceof AttachedStemBlock
			  || block instanceof BambooSaplingBlock
			  || block instanceof BambooStalkBlock
			  || block instanceof CactusBlock
			  || block instanceof CactusFlowerBlock
			  || block instanceof CaveVinesBlock
			  || block instanceof CaveVinesPlantBlock
			  || block instanceof ChorusFlowerBlock
			  || block instanceof ChorusPlantBlock
			  || block instanceof CocoaBlock
			  || block instanceof CropBlock
			  || block instanceof DoublePlantBlock
			  || block instanceof FireflyBushBlock
			  || block instanceof FlowerBedBlock
			  || block instanceof FlowerBlock
			  || block instanceof FlowerPotBlock
			  || block instanceof GrowingPlantBodyBlock
			  || block instanceof GrowingPlantHeadBlock
			  || block instanceof KelpBlock
			  || block instanceof KelpPlantBlock
			  || block instanceof NetherWartBlock
			  || block instanceof PitcherCropBlock
			  || block instanceof SeagrassBlock
			  || block instanceof StemBlock
			  || block instanceof SugarCaneBlock
			  || block instanceof TallFlowerBlock
			  || block instanceof TallSeagrassBlock
			  || block instanceof TorchflowerCropBlock
			  || block instanceof VineBlock;
	}
}
