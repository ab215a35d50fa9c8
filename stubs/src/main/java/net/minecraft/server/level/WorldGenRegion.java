// Stand-in for the game's WorldGenRegion, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import org.jspecify.annotations.Nullable;

/**
 * The view a generator gets while a chunk is generated: the chunk itself plus the level's other
 * already loaded chunks (reading never loads more, so generation cannot recurse).
 */
public class WorldGenRegion implements LevelReader {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

    public ServerLevel getLevel() {
        return level;
    }

    private boolean inCenter(BlockPos pos) {
        return pos.getX() >> 4 == center.getPos().x && pos.getZ() >> 4 == center.getPos().z;
    }

    /**
     * A chunk that is not loaded reads as air here. The game's region fails on chunks outside its
     * bounds.
     */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (inCenter(pos)) {
            return center.getBlockState(pos);
        }
        LevelChunk chunk = level.getLoadedChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return inCenter(pos) || !hasChunkAt(pos) ? null : level.getBlockEntity(pos);
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return inCenter(pos) || level.hasChunkAt(pos);
    }

    @Override
    public int getMinY() {
        return level.getMinY();
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }
}
