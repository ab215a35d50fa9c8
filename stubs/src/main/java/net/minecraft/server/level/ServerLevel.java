// Stand-in for the game's ServerLevel, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.level.saveddata.SavedData;
import org.jspecify.annotations.Nullable;

/**
 * A level on the server: its chunks come from the level's ChunkGenerator (run when a chunk is
 * first loaded), saved data lives in a DimensionDataStorage, and block changes, sounds and
 * particles are sent as packets to the players in the level.
 */
public class ServerLevel extends Level {
    /**
     * Particles and sounds here go to every player in the level whatever the distance. The game
     * sends them only to players near the position.
     */
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage(new SavedData.Context(this));
    private final StructureManager structureManager = new StructureManager();
    private final Set<Long> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType,
            ChunkGenerator generator) {
        super(dimension, dimensionType, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator, new RandomState(server.getWorldSeed()));
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return this;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public long getSeed() {
        return server.getWorldSeed();
    }

    /** Ticks of the dimension's default clock (shared with the overworld), or game time without one. */
    public long getDefaultClockTime() {
        return dimensionType().defaultClock().map(server.clockManager()::getTotalTicks).orElse(getGameTime());
    }

    public Difficulty getDifficulty() {
        return server.getDifficulty();
    }

    /**
     * The position is ignored here. The game's local difficulty also depends on the chunk's
     * inhabited time and the time of day.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(getDifficulty());
    }

    @Override
    protected void generateChunk(LevelChunk chunk) {
        ChunkGenerator generator = chunkSource.getGenerator();
        RandomState randomState = chunkSource.randomState();
        generator.fillFromNoise(Blender.empty(), randomState, structureManager, chunk).join();
        WorldGenRegion region = new WorldGenRegion(this, chunk);
        generator.buildSurface(region, structureManager, randomState, chunk);
        generator.applyCarvers(region, getSeed(), randomState, new BiomeManager(generator.getBiomeSource()),
                structureManager, chunk);
        generator.spawnOriginalMobs(region);
    }

    /** Loads the chunk and keeps it marked as forced; the stand-in never unloads chunks anyway. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        boolean changed = forced ? forcedChunks.add(key) : forcedChunks.remove(key);
        if (forced) {
            getChunk(chunkX, chunkZ);
        }
        return changed;
    }

    // --- entities ---

    public Iterable<Entity> getAllEntities() {
        return liveEntities();
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<? extends T> getEntities(EntityType<T> type, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity.getType() == type && predicate.test((T) entity)) {
                result.add((T) entity);
            }
        }
        return result;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Ticks the level, then keeps the chunks around each player loaded, as the game's chunk map does. */
    @Override
    public void tick() {
        super.tick();
        for (ServerPlayer player : players()) {
            getChunkSource().move(player);
        }
    }

    /** Adds a joining player without a join-event veto (players always enter). */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player) {
        removeEntity(player);
    }

    // --- packets to players ---

    private void broadcast(@Nullable Entity except, Packet<?> packet) {
        for (ServerPlayer player : players()) {
            if (player != except && player.connection != null) {
                player.connection.send(packet);
            }
        }
    }

    /**
     * Every player in the level gets the update here. The game sends it only to players tracking
     * that chunk.
     */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        broadcast(null, new ClientboundBlockUpdatePacket(pos, newState));
    }

    @Override
    public void playSound(@Nullable Entity except, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource source, float volume, float pitch) {
        broadcast(except, new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch, random.nextLong()));
    }

    /** Sends one particles packet to every player in the level; returns the number of players reached. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        int reached = 0;
        for (ServerPlayer player : players()) {
            if (sendParticles(player, particle, false, false, x, y, z, count, xDist, yDist, zDist, speed)) {
                reached++;
            }
        }
        return reached;
    }

    /** Sends one particles packet to the given player only; false if it has no connection. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter,
            boolean alwaysShow, double x, double y, double z, int count, double xDist, double yDist, double zDist,
            double speed) {
        if (player.connection == null) {
            return false;
        }
        player.connection.send(new ClientboundLevelParticlesPacket(particle, overrideLimiter, alwaysShow, x, y, z,
                (float) xDist, (float) yDist, (float) zDist, (float) speed, count));
        return true;
    }
}
