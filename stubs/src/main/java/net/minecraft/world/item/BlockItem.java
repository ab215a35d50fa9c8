// Stand-in for the game's BlockItem, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Places the block in the clicked spot if that can be replaced, else on the clicked face (a door
     * both halves, facing the player's way), then posts EntityPlaceEvent; a cancelled placement is undone.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockState against = level.getBlockState(context.getClickedPos());
        BlockPos pos = against.canBeReplaced() ? context.getClickedPos() : context.getClickedPos().relative(context.getClickedFace());
        boolean door = block instanceof DoorBlock;
        // Only doors get a placement state here (their facing); the game asks each block's
        // getStateForPlacement, so other blocks keep their default state.
        BlockState state = door ? block.defaultBlockState().setValue(DoorBlock.FACING, context.getHorizontalDirection()) : block.defaultBlockState();
        BlockState old = level.getBlockState(pos);
        BlockState oldAbove = level.getBlockState(pos.above());
        if (!old.canBeReplaced() || door && !oldAbove.canBeReplaced()) {
            return InteractionResult.FAIL;
        }
        level.setBlock(pos, state, Block.UPDATE_ALL);
        if (door) {
            level.setBlock(pos.above(), state.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, against, context.getPlayer())).isCanceled()) {
            level.setBlock(pos, old, Block.UPDATE_ALL);
            if (door) {
                level.setBlock(pos.above(), oldAbove, Block.UPDATE_ALL);
            }
            return InteractionResult.FAIL;
        }
        if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
