// Stand-in for the game's ChunkAccess, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import org.jspecify.annotations.Nullable;

/**
 * A 16-wide column of block states, stored in 16-high sections that are only allocated once a
 * non-air block is written (null means air). Positions may be absolute or chunk-local: x and z
 * are taken modulo 16.
 */
public abstract class ChunkAccess implements LevelHeightAccessor {
    private final ChunkPos chunkPos;
    private final LevelHeightAccessor heightAccessor;
    private final BlockState[][] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = chunkPos;
        this.heightAccessor = heightAccessor;
        this.sections = new BlockState[(heightAccessor.getHeight() + 15) >> 4][];
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinY() {
        return heightAccessor.getMinY();
    }

    @Override
    public int getHeight() {
        return heightAccessor.getHeight();
    }

    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    public BlockState getBlockState(int x, int y, int z) {
        if (isOutsideBuildHeight(y)) {
            return Blocks.AIR.defaultBlockState();
        }
        int offset = y - getMinY();
        BlockState[] section = sections[offset >> 4];
        BlockState state = section == null ? null : section[index(x, offset, z)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores the state and returns the previous one (air for an empty cell), or null out of height. */
    public @Nullable BlockState setBlockState(BlockPos pos, BlockState state) {
        // Heightmaps are left as they are, unlike the game's LevelChunk, which updates them on
        // every set.
        if (isOutsideBuildHeight(pos.getY())) {
            return null;
        }
        int offset = pos.getY() - getMinY();
        BlockState[] section = sections[offset >> 4];
        if (section == null) {
            if (state.isAir()) {
                return state;
            }
            section = sections[offset >> 4] = new BlockState[4096];
        }
        int index = index(pos.getX(), offset, pos.getZ());
        BlockState old = section[index];
        section[index] = state.isAir() ? null : state;
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    /** Heightmaps the generator updates by hand while it fills the chunk. */
    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, key -> new Heightmap(key, getMinY()));
    }

    private static int index(int x, int offsetY, int z) {
        return (x & 15) | ((z & 15) << 4) | ((offsetY & 15) << 8);
    }
}
