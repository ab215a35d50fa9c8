// Stand-in for the game's LevelChunk, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.chunk;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

// A loaded chunk of a level; the level keeps it in its chunk map.
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Calls the consumer with the absolute position of every block matching the predicate. */
    public void findBlocks(Predicate<BlockState> predicate, BiConsumer<BlockPos, BlockState> consumer) {
        int baseX = getPos().getMinBlockX();
        int baseZ = getPos().getMinBlockZ();
        for (int y = getMinY(); y <= getMaxY(); y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    BlockState state = getBlockState(x, y, z);
                    if (!state.isAir() && predicate.test(state)) {
                        consumer.accept(new BlockPos(baseX + x, y, baseZ + z), state);
                    }
                }
            }
        }
    }
}
