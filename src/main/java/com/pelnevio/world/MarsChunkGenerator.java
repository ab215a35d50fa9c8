/*
 * Generates a single-biome world column by column from a terrain profile. Each column is sampled
 * for its surface height, bedrock is laid up to a floor, and per-block materials are mapped to
 * block states while both worldgen heightmaps are kept in step. Height queries and base-column
 * queries repeat the same sampling instead of reading placed blocks. All paths draw randomness
 * from one factory keyed by a fixed identifier, so the same seed yields the same terrain in each.
 * Surface building, carving and initial mob spawning do nothing.
 */
package com.pelnevio.world;

import com.pelnevio.content.PelnevioTerrainBlocks;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public final class MarsChunkGenerator extends ChunkGenerator {
    public static final String ID = "mars";

    /**
     * Every sampling path passes this same key to the random state, so fillFromNoise,
     * getBaseHeight, getBaseColumn and the debug text agree for one world seed.
     */
    public static final Identifier TERRAIN_RANDOM_ID = Identifier.fromNamespaceAndPath(
            "pelnevio",
            "terrain_profile"
    );

    /**
     * Only the biome is serialized. The terrain profile is a static constant, so a decoded
     * generator always uses the default profile.
     */
    public static final MapCodec<MarsChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Biome.CODEC.fieldOf("biome").forGetter(MarsChunkGenerator::biome)
    ).apply(instance, instance.stable(MarsChunkGenerator::new)));

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState BEDROCK = Blocks.BEDROCK.defaultBlockState();

    private static final MarsTerrainProfile PROFILE = MarsTerrainProfile.DEFAULT;
    private final Holder<Biome> biome;

    public MarsChunkGenerator(Holder<Biome> biome) {
        // FixedBiomeSource reports this one biome at every position.
        super(new FixedBiomeSource(biome));
        this.biome = biome;
    }

    private Holder<Biome> biome() {
        return this.biome;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(
            Blender blender,
            RandomState randomState,
            StructureManager structureManager,
            ChunkAccess chunk
    ) {
        ChunkPos chunkPos = chunk.getPos();
        BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
        // Both heightmaps are updated as each block is placed, so they reflect terrain without a
        // separate priming pass.
        Heightmap oceanFloor = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap worldSurface = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG);

        PositionalRandomFactory randoms = randoms(randomState);
        // A fresh cache for each chunk lets columns and material lookups in this chunk share
        // sampled data without holding it across calls.
        MarsTerrainProfile.ColumnCache cache = PROFILE.newColumnCache();

        for (int localX = 0; localX < 16; localX++) {
            int blockX = chunkPos.getMinBlockX() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int blockZ = chunkPos.getMinBlockZ() + localZ;
                MarsTerrainProfile.Column column = sample(randoms, cache, blockX, blockZ);

                // The surface is clamped to the chunk top. For example, a surface of 80 in a chunk
                // topping out at 319 stays 80.
                int topY = Math.min(chunk.getMaxY(), column.surfaceY());
                // Writing never starts below y 0, even when the chunk reaches lower, so negative
                // rows are left as they are.
                int minY = Math.max(chunk.getMinY(), 0);
                // Bedrock runs from minY up to the lower of the surface and the profile's bedrock
                // floor. A column whose surface lies below that floor is bedrock all the way up.
                int bedrockTopY = Math.min(topY, MarsTerrainProfile.BEDROCK_FLOOR_Y);
                for (int blockY = minY; blockY <= bedrockTopY; blockY++) {
                    chunk.setBlockState(position.set(localX, blockY, localZ), BEDROCK);
                    oceanFloor.update(localX, blockY, localZ, BEDROCK);
                    worldSurface.update(localX, blockY, localZ, BEDROCK);
                }

                // Profile materials are written only from y 32 upward. Rows below 32 are written
                // only by the bedrock loop.
                for (int blockY = Math.max(minY, 32); blockY <= topY; blockY++) {
                    BlockState state = blockState(PROFILE.materialAt(randoms, cache, column, blockX, blockY, blockZ));
                    // Air is skipped, so neither the chunk nor the heightmaps are touched for
                    // empty cells.
                    if (state.isAir()) {
                        continue;
                    }
                    chunk.setBlockState(position.set(localX, blockY, localZ), state);
                    oceanFloor.update(localX, blockY, localZ, state);
                    worldSurface.update(localX, blockY, localZ, state);
                }
            }
        }
        // All work is done synchronously, so an already-completed future is returned.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        PositionalRandomFactory randoms = randoms(random);
        MarsTerrainProfile.ColumnCache cache = PROFILE.newColumnCache();
        MarsTerrainProfile.Column column = sample(randoms, cache, x, z);
        // Scans down from the clamped surface, asking the profile for the material at each y. The
        // first state matching the heightmap type's opacity test gives its y plus one, so a solid
        // top block at 70 returns 71. If nothing matches, the level minimum is returned.
        for (int blockY = Math.min(level.getMaxY(), column.surfaceY()); blockY >= level.getMinY(); blockY--) {
            BlockState state = blockState(PROFILE.materialAt(randoms, cache, column, x, blockY, z));
            if (type.isOpaque().test(state)) {
                return blockY + 1;
            }
        }
        return level.getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random) {
        // One slot per level row: index 0 maps to height.getMinY(), and each y is filled from the
        // profile's material at that height.
        BlockState[] states = new BlockState[height.getHeight()];
        PositionalRandomFactory randoms = randoms(random);
        MarsTerrainProfile.ColumnCache cache = PROFILE.newColumnCache();
        MarsTerrainProfile.Column column = sample(randoms, cache, x, z);
        for (int index = 0; index < states.length; index++) {
            int blockY = height.getMinY() + index;
            states[index] = blockState(PROFILE.materialAt(randoms, cache, column, x, blockY, z));
        }
        return new NoiseColumn(height.getMinY(), states);
    }

    /**
     * No surface pass: blocks placed by fillFromNoise stand as generated.
     */
    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState random, ChunkAccess chunk) {
    }

    /**
     * Carving is intentionally skipped; the terrain profile already shapes the whole column.
     */
    @Override
    public void applyCarvers(
            WorldGenRegion level,
            long seed,
            RandomState random,
            BiomeManager biomeManager,
            StructureManager structureManager,
            ChunkAccess chunk
    ) {
    }

    /**
     * No mobs are spawned during generation.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion level) {
    }

    @Override
    public int getSpawnHeight(LevelHeightAccessor level) {
        // The spawn height is fixed at 73, lowered to the level top if the level is shorter.
        return Math.min(level.getMaxY(), 73);
    }

    @Override
    public int getMinY() {
        return MarsTerrainProfile.MIN_Y;
    }

    @Override
    public int getGenDepth() {
        return MarsTerrainProfile.HEIGHT;
    }

    @Override
    public int getSeaLevel() {
        // A sea level of 0 sits at the bottom of the range written by fillFromNoise.
        return 0;
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
        // Only one column is needed here, so the uncached overload is used.
        MarsTerrainProfile.Column column = sample(randoms(random), pos.getX(), pos.getZ());
        info.add("Pelnevio surface: " + column.surfaceY());
        info.add("Pelnevio landform: " + column.landform().name().toLowerCase());
        info.add("Pelnevio features: " + column.features().stream()
                .map(feature -> feature.name().toLowerCase())
                .sorted()
                .toList());
    }

    private static PositionalRandomFactory randoms(RandomState randomState) {
        return randomState.getOrCreateRandomFactory(TERRAIN_RANDOM_ID);
    }

    /**
     * Uncached overload for one-off samples.
     */
    private static MarsTerrainProfile.Column sample(
            PositionalRandomFactory randoms,
            int blockX,
            int blockZ
    ) {
        return PROFILE.sample(randoms, blockX, blockZ);
    }

    /**
     * Cached overload used when several columns or materials are looked up in one pass.
     */
    private static MarsTerrainProfile.Column sample(
            PositionalRandomFactory randoms,
            MarsTerrainProfile.ColumnCache cache,
            int blockX,
            int blockZ
    ) {
        return PROFILE.sample(randoms, cache, blockX, blockZ);
    }

    /**
     * Exhaustive switch expression: adding a Material constant without a case here fails
     * compilation. Air and bedrock reuse cached states, while mod blocks are resolved through
     * get() on every call.
     */
    private static BlockState blockState(MarsTerrainProfile.Material material) {
        return switch (material) {
            case AIR -> AIR;
            case BEDROCK -> BEDROCK;
            case STONE -> PelnevioTerrainBlocks.STONE.get().defaultBlockState();
            case REGOLITH -> PelnevioTerrainBlocks.REGOLITH.get().defaultBlockState();
            case BASALT -> PelnevioTerrainBlocks.BASALT.get().defaultBlockState();
            case IRON_OXIDE -> PelnevioTerrainBlocks.IRON_OXIDE.get().defaultBlockState();
            case ICE_ORE -> PelnevioTerrainBlocks.ICE_ORE.get().defaultBlockState();
            case COPPER_ORE -> Blocks.COPPER_ORE.defaultBlockState();
            case REDSTONE_ORE -> Blocks.REDSTONE_ORE.defaultBlockState();
        };
    }
}
