// Stand-in for the game's FlatLevelSource, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.levelgen;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/** The stand-in's overworld: bedrock at the bottom, stone on top of it up to SURFACE_Y, air above. */
public class FlatLevelSource extends ChunkGenerator {
    /**
     * The layers are fixed here, whereas the game's FlatLevelSource takes them from flat-world
     * settings given to its constructor.
     */
    public static final int SURFACE_Y = -61;

    public FlatLevelSource(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        // This codec encodes no settings, unlike the game's, which encodes the flat-world
        // settings.
        return MapCodec.unit(() -> this);
    }

    private BlockState stateAt(LevelHeightAccessor level, int y) {
        if (y == level.getMinY()) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        return y > level.getMinY() && y <= SURFACE_Y ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
            StructureManager structureManager, ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Unlike the game's FlatLevelSource, this stub updates no heightmaps while filling the
        // chunk.
        for (int y = chunk.getMinY(); y <= Math.min(SURFACE_Y, chunk.getMaxY()); y++) {
            BlockState state = stateAt(chunk, y);
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.setBlockState(pos.set(x, y, z), state);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return Math.max(level.getMinY(), Math.min(SURFACE_Y + 1, level.getMaxY() + 1));
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random) {
        BlockState[] states = new BlockState[height.getHeight()];
        for (int i = 0; i < states.length; i++) {
            states[i] = stateAt(height, height.getMinY() + i);
        }
        return new NoiseColumn(height.getMinY(), states);
    }

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState random, ChunkAccess chunk) {
    }

    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion level) {
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getGenDepth() {
        return 384;
    }

    @Override
    public int getSeaLevel() {
        return 63;
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
    }
}
