/*
 * Turns rocket template cells into world block states and places, checks or removes them relative
 * to an origin. Cell offsets are added to the origin as they are; no rotation happens here, and
 * templateFacing only orients stairs and doors through expectedBlockState. That one mapping feeds
 * both place and matchesExpectedState, so what is placed and what is later accepted as matching
 * agree. Every write, removals included, uses STRUCTURE_PLACE_FLAGS, and place undoes its own
 * partial work when a write fails.
 */
package com.pelnevio.rocket;

import com.pelnevio.content.PelnevioStaticBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

final class RocketTemplatePlacer {
    // Notify clients, skip neighbour shape updates and suppress drops.
    private static final int STRUCTURE_PLACE_FLAGS = 50;

    private RocketTemplatePlacer() {
    }

    /**
     * Air is tested first because air also counts as replaceable. Other replaceable blocks become
     * trivial clutter and anything else blocks placement, each tagged with its registry id.
     */
    static RocketPlacementValidator.ExistingBlock existingBlock(Level level, BlockPos origin, RocketPlacementValidator.Offset offset) {
        BlockState state = level.getBlockState(worldPos(origin, offset));
        if (state.isAir()) {
            return RocketPlacementValidator.ExistingBlock.air();
        }
        if (state.canBeReplaced()) {
            return RocketPlacementValidator.ExistingBlock.trivialClutter(blockId(state));
        }
        return RocketPlacementValidator.ExistingBlock.blocked(blockId(state));
    }

    /**
     * Sets every given position to air without checking what is there, so callers decide which
     * offsets count as clutter.
     */
    static void clearTrivialBlocks(Level level, BlockPos origin, List<RocketPlacementValidator.Offset> offsets) {
        for (RocketPlacementValidator.Offset offset : offsets) {
            removeBlockNoDrops(level, worldPos(origin, offset));
        }
    }

    /**
     * Places cells in list order. When setBlock returns false, the blocks already placed by this
     * call are removed and false is returned. Those positions end up as air, not their earlier
     * contents, and the failing cell is not in the rollback list.
     */
    static boolean place(Level level, BlockPos origin, Direction templateFacing, List<RocketStructureTemplate.Cell> cells) {
        List<PlacedBlock> placedBlocks = new ArrayList<>();
        for (RocketStructureTemplate.Cell cell : cells) {
            BlockPos pos = worldPos(origin, RocketPlacementValidator.Offset.from(cell));
            BlockState state = expectedBlockState(cell.block(), templateFacing);
            if (!level.setBlock(pos, state, STRUCTURE_PLACE_FLAGS)) {
                cleanupPlacedBlocks(level, placedBlocks);
                return false;
            }
            placedBlocks.add(new PlacedBlock(pos, state));
        }
        return true;
    }

    /**
     * Removes a cell only when the block id there equals the cell's javaId. Block state is not
     * compared, and positions now holding another block stay.
     */
    static void removeMatchingCells(Level level, BlockPos origin, List<RocketStructureTemplate.Cell> cells) {
        for (RocketStructureTemplate.Cell cell : cells) {
            BlockPos pos = worldPos(origin, RocketPlacementValidator.Offset.from(cell));
            BlockState state = level.getBlockState(pos);
            if (blockId(state).equals(cell.block().javaId())) {
                removeBlockNoDrops(level, pos);
            }
        }
    }

    /**
     * Skips positions whose block no longer matches what was placed, so blocks changed since
     * placement are left alone.
     */
    private static void cleanupPlacedBlocks(Level level, List<PlacedBlock> placedBlocks) {
        for (PlacedBlock placedBlock : placedBlocks) {
            if (level.getBlockState(placedBlock.pos()).is(placedBlock.state().getBlock())) {
                removeBlockNoDrops(level, placedBlock.pos());
            }
        }
    }

    /**
     * No caller in this class uses the boolean result.
     */
    private static boolean removeBlockNoDrops(Level level, BlockPos pos) {
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), STRUCTURE_PLACE_FLAGS);
    }

    /**
     * The switch has no default, so adding a RocketTemplateBlock constant without a case here
     * fails to compile. Only stairs and doors depend on templateFacing; every other block gets a
     * fixed state.
     */
    static BlockState expectedBlockState(RocketTemplateBlock block, Direction templateFacing) {
        return switch (block) {
            case SMOOTH_QUARTZ -> Blocks.SMOOTH_QUARTZ.defaultBlockState();
            case SMOOTH_QUARTZ_STAIRS_NORTH -> smoothQuartzStairs(Direction.NORTH, templateFacing);
            case SMOOTH_QUARTZ_STAIRS_SOUTH -> smoothQuartzStairs(Direction.SOUTH, templateFacing);
            case SMOOTH_QUARTZ_STAIRS_EAST -> smoothQuartzStairs(Direction.EAST, templateFacing);
            case SMOOTH_QUARTZ_STAIRS_WEST -> smoothQuartzStairs(Direction.WEST, templateFacing);
            case SMOOTH_QUARTZ_SLAB -> Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM);
            case RED_CONCRETE -> Blocks.CONCRETE.red().defaultBlockState();
            case IRON_BARS -> Blocks.IRON_BARS.defaultBlockState();
            case WAXED_COPPER -> Blocks.COPPER_BLOCK.waxed().unaffected().defaultBlockState();
            case WAXED_COPPER_STAIRS_SOUTH -> Blocks.CUT_COPPER_STAIRS.waxed().unaffected().defaultBlockState()
                    .setValue(StairBlock.FACING, RocketPlacementGeometry.rotate(Direction.SOUTH, templateFacing))
                    .setValue(StairBlock.HALF, Half.BOTTOM);
            case REINFORCED_WINDOW -> PelnevioStaticBlocks.REINFORCED_WINDOW.get().defaultBlockState();
            case ROCKET_DOOR_LOWER -> rocketDoorState(RocketPlacementGeometry.rocketDoorBlockFacing(templateFacing), DoubleBlockHalf.LOWER);
            case ROCKET_DOOR_UPPER -> rocketDoorState(RocketPlacementGeometry.rocketDoorBlockFacing(templateFacing), DoubleBlockHalf.UPPER);
            case LAUNCH_CORE -> PelnevioStaticBlocks.LAUNCH_CORE.get().defaultBlockState();
            case ROUTE_BEACON -> PelnevioStaticBlocks.ROUTE_BEACON.get().defaultBlockState();
        };
    }

    /**
     * Turns the stair's authored facing by the template facing and always uses the bottom half.
     */
    private static BlockState smoothQuartzStairs(Direction sourceFacing, Direction templateFacing) {
        return Blocks.SMOOTH_QUARTZ_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, RocketPlacementGeometry.rotate(sourceFacing, templateFacing))
                .setValue(StairBlock.HALF, Half.BOTTOM);
    }

    /**
     * Doors are built closed, unpowered, unlocked and left-hinged, and matchesExpectedState
     * compares these same values.
     */
    private static BlockState rocketDoorState(Direction facing, DoubleBlockHalf half) {
        return PelnevioStaticBlocks.ROCKET_DOOR.get().defaultBlockState()
                .setValue(DoorBlock.FACING, facing)
                .setValue(DoorBlock.HALF, half)
                .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT)
                .setValue(DoorBlock.OPEN, false)
                .setValue(DoorBlock.POWERED, false)
                .setValue(RocketDoorBlock.LOCKED, false);
    }

    private static BlockPos worldPos(BlockPos origin, RocketPlacementValidator.Offset offset) {
        return origin.offset(offset.x(), offset.y(), offset.z());
    }

    /**
     * Registry key as namespace:path text, the form compared against javaId.
     */
    static String blockId(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    /**
     * The block type must match first. Then each listed property is compared, but only when the
     * expected state has it. The expected stair shape is the default state's, so a stair whose
     * shape differs does not match. Properties not listed, such as waterlogging, are never
     * compared.
     */
    static boolean matchesExpectedState(BlockState actual, RocketTemplateBlock block, Direction templateFacing) {
        BlockState expected = expectedBlockState(block, templateFacing);
        if (!actual.is(expected.getBlock())) {
            return false;
        }
        return sameValue(actual, expected, DoorBlock.FACING)
                && sameValue(actual, expected, DoorBlock.HALF)
                && sameValue(actual, expected, DoorBlock.HINGE)
                && sameValue(actual, expected, DoorBlock.OPEN)
                && sameValue(actual, expected, DoorBlock.POWERED)
                && sameValue(actual, expected, RocketDoorBlock.LOCKED)
                && sameValue(actual, expected, StairBlock.FACING)
                && sameValue(actual, expected, StairBlock.HALF)
                && sameValue(actual, expected, StairBlock.SHAPE)
                && sameValue(actual, expected, SlabBlock.TYPE);
    }

    /**
     * Properties are sorted by name so the text is stable, in the form id[name=value,name=value].
     * A block with a single possible state shows just its id.
     */
    static String describeBlockState(BlockState state) {
        if (state.isSingletonState()) {
            return blockId(state);
        }
        String properties = state.getValues()
                .sorted((left, right) -> left.property().getName().compareTo(right.property().getName()))
                .map(value -> value.property().getName() + "=" + value.value())
                .reduce((left, right) -> left + "," + right)
                .orElse("");
        return blockId(state) + "[" + properties + "]";
    }

    /**
     * A property the expected state lacks does not apply and counts as a match. One the expected
     * state has but the actual state lacks is a mismatch.
     */
    private static <T extends Comparable<T>> boolean sameValue(BlockState actual, BlockState expected, Property<T> property) {
        if (!expected.hasProperty(property)) {
            return true;
        }
        if (!actual.hasProperty(property)) {
            return false;
        }
        return actual.getValue(property).equals(expected.getValue(property));
    }

    /**
     * Position and state written by place, kept so a failed placement can be rolled back.
     */
    private record PlacedBlock(BlockPos pos, BlockState state) {
    }

}
