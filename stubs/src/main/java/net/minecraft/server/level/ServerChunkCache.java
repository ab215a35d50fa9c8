// Stand-in for the game's ServerChunkCache, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import org.jspecify.annotations.Nullable;

/** A server level's generator, its seeded randoms, and access to loaded chunks. */
public class ServerChunkCache {
    // Chunks within this many chunks of a player are loaded when it moves: at least 64 blocks each way.
    public static final int PLAYER_LOAD_RADIUS = 4;

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    /** The chunk if it is loaded, else null; never loads or generates. */
    public @Nullable LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getLoadedChunk(chunkX, chunkZ);
    }

    /** Loads the chunks around the player's position, as the game's chunk map does for a moving player. */
    public void move(ServerPlayer player) {
        int centerX = player.blockPosition().getX() >> 4;
        int centerZ = player.blockPosition().getZ() >> 4;
        for (int dx = -PLAYER_LOAD_RADIUS; dx <= PLAYER_LOAD_RADIUS; dx++) {
            for (int dz = -PLAYER_LOAD_RADIUS; dz <= PLAYER_LOAD_RADIUS; dz++) {
                // Each chunk loads within this call; the game's chunk map loads them over later
                // ticks.
                level.getChunk(centerX + dx, centerZ + dz);
            }
        }
    }
}
