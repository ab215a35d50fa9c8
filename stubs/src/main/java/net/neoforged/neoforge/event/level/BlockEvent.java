// Stand-in for NeoForge's BlockEvent, not the real one: events about one block position in a level.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** Posted after an entity placed a block (the new state is already in the level); cancel undoes it. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        /**
         * placedAgainst is dropped here, while NeoForge returns it from getPlacedAgainst.
         */
        public EntityPlaceEvent(Level level, BlockPos pos, BlockState placedBlock, BlockState placedAgainst, Entity entity) {
            super(level, pos, placedBlock);
            this.entity = entity;
        }

        public BlockState getPlacedBlock() {
            return getState();
        }

        public Entity getEntity() {
            return entity;
        }
    }

    /** Posted when flowing fluid makes a block (e.g. lava and water making stone); the new state can be replaced. */
    public static class FluidPlaceBlockEvent extends BlockEvent implements ICancellableEvent {
        private BlockState newState;

        /**
         * liquidPos is dropped here, while NeoForge returns it from getLiquidPos.
         */
        public FluidPlaceBlockEvent(Level level, BlockPos pos, BlockPos liquidPos, BlockState originalState, BlockState newState) {
            super(level, pos, originalState);
            this.newState = newState;
        }

        public BlockState getOriginalState() {
            return getState();
        }

        public BlockState getNewState() {
            return newState;
        }

        public void setNewState(BlockState state) {
            this.newState = state;
        }
    }
}
