// Stand-in for the game's Level, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import org.jspecify.annotations.Nullable;

/**
 * Blocks live in chunks (loaded on first access, filled by the level's generator), block entities
 * in a map by position, entities in a list. tick() advances time, ticks block-entity tickers and
 * entities. Nothing here simulates physics, lighting or fluids.
 */
public abstract class Level implements LevelReader, ScheduledTickAccess {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    // The game's setBlock flag bits that the stand-in honours.
    private static final int UPDATE_NEIGHBORS = 1;
    private static final int UPDATE_CLIENTS = 2;
    private static final int UPDATE_KNOWN_SHAPE = 16;
    private static final int MAX_UPDATE_DEPTH = 512;

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final boolean clientSide;
    protected final RandomSource random = RandomSource.create();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;
    private int updateDepth;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public @Nullable MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public int getMinY() {
        return dimensionType.minY();
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    // --- chunks ---

    /** Returns the chunk, loading it (and generating its blocks) if it is not loaded yet. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            generateChunk(chunk);
            chunks.put(key, chunk);
        }
        return chunk;
    }

    /** The loaded chunk, or null; never loads. */
    public @Nullable LevelChunk getLoadedChunk(int chunkX, int chunkZ) {
        return chunks.get(ChunkPos.asLong(chunkX, chunkZ));
    }

    /** Fills a freshly created chunk; a plain level leaves it empty (all air). */
    protected void generateChunk(LevelChunk chunk) {
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return getLoadedChunk(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    // --- blocks ---

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Gives plain air above or below the build limits in this stub, unlike Minecraft, which
        // gives void air there.
        if (isOutsideBuildHeight(pos.getY())) {
            return Blocks.AIR.defaultBlockState();
        }
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    /**
     * Stores the state, swaps block entities (kept when the block stays the same, replaced or
     * removed otherwise), then runs neighbour and shape updates as the flags ask and sends the
     * change to the level's players. Returns false if nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        pos = pos.immutable();
        BlockState old = getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state);
        if (old == state) {
            return false;
        }
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && (!state.is(old.getBlock()) || !(state.getBlock() instanceof EntityBlock))) {
            blockEntities.remove(pos);
            existing.setRemoved();
            existing = null;
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            if (existing == null) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(pos, created);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        if ((flags & UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        if (updateDepth < MAX_UPDATE_DEPTH) {
            updateDepth++;
            try {
                if ((flags & UPDATE_NEIGHBORS) != 0) {
                    updateNeighborsAt(pos, state.getBlock());
                }
                if ((flags & UPDATE_KNOWN_SHAPE) == 0) {
                    updateNeighbourShapes(pos, state, flags);
                }
            } finally {
                updateDepth--;
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // movedByPiston is ignored here; Minecraft adds the piston-move flag and leaves the
        // block's fluid in place instead of plain air.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_NEIGHBORS | UPDATE_CLIENTS);
    }

    /** Tells the six neighbours that the block at pos changed (the game's neighborChanged hook). */
    public void updateNeighborsAt(BlockPos pos, net.minecraft.world.level.block.Block changedBlock) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            if (!isOutsideBuildHeight(neighbor.getY()) && hasChunkAt(neighbor)) {
                getBlockState(neighbor).handleNeighborChanged(this, neighbor, changedBlock, null, false);
            }
        }
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            if (isOutsideBuildHeight(neighbor.getY()) || !hasChunkAt(neighbor)) {
                continue;
            }
            BlockState neighborState = getBlockState(neighbor);
            BlockState updated = neighborState.updateShape(this, this, neighbor, direction.getOpposite(), pos, state, random);
            if (updated != neighborState) {
                setBlock(neighbor, updated, flags & ~UPDATE_NEIGHBORS);
            }
        }
    }

    /** True if a neighbour of pos is a redstone signal source (the stand-in's only redstone). */
    public boolean hasNeighborSignal(BlockPos pos) {
        // Any neighbouring signal source counts here, powered or not; Minecraft asks each
        // neighbour for a signal strength above zero.
        for (Direction direction : Direction.values()) {
            if (getBlockState(pos.relative(direction)).isSignalSource()) {
                return true;
            }
        }
        return false;
    }

    /** Sends the block's state to every player in this level (the stand-in has no view distance). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos);
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    /** First free y above the highest block in the column that the heightmap type counts. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = getChunk(x >> 4, z >> 4);
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque().test(chunk.getBlockState(x, y, z))) {
                return y + 1;
            }
        }
        return getMinY();
    }

    // --- entities ---

    /** Posts EntityJoinLevelEvent; a cancelled join keeps the entity out and returns false. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    /** Drops the entity from this level's list (a player leaving the server). */
    protected void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Live entities of this level: an entity that was removed or moved to another level drops out. */
    protected List<Entity> liveEntities() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && entity.level() == this) {
                live.add(entity);
            }
        }
        return live;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && predicate.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(EntityType<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity.getType() == type && entity.getBoundingBox().intersects(box) && predicate.test((T) entity)) {
                result.add((T) entity);
            }
        }
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && predicate.test(type.cast(entity))) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    // --- effects ---

    /**
     * Explosions destroy no blocks with ExplosionInteraction.NONE; otherwise every non-air block
     * within the radius is offered to ExplosionEvent.Detonate and what is left becomes air.
     */
    public void explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
            ExplosionInteraction interaction) {
        List<BlockPos> blocks = new ArrayList<>();
        if (interaction != ExplosionInteraction.NONE) {
            int reach = (int) Math.ceil(radius);
            BlockPos center = BlockPos.containing(x, y, z);
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dy = -reach; dy <= reach; dy++) {
                    for (int dz = -reach; dz <= reach; dz++) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        if (dx * dx + dy * dy + dz * dz <= radius * radius && !getBlockState(pos).isAir()) {
                            blocks.add(pos);
                        }
                    }
                }
            }
        }
        // Hit entities are only offered to the event; unlike Minecraft, this stub deals them no
        // damage or knockback, and removed blocks drop nothing.
        List<Entity> hit = new ArrayList<>(getEntities(source,
                new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius), entity -> true));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, blocks, hit));
        for (BlockPos pos : blocks) {
            removeBlock(pos, false);
        }
    }

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        playSound(except, x, y, z, Holder.direct(sound), source, volume, pitch);
    }

    /** Sounds are sent to the level's players by ServerLevel; a plain level drops them. */
    public void playSound(@Nullable Entity except, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource source, float volume, float pitch) {
    }

    // --- ticking ---

    /** One game tick: time, block-entity tickers (from the block's getTicker), then entities. */
    public void tick() {
        gameTime++;
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (!blockEntity.isRemoved()) {
                BlockState state = getBlockState(blockEntity.getBlockPos());
                if (state.getBlock() instanceof EntityBlock entityBlock) {
                    tickBlockEntity(entityBlock, state, blockEntity);
                }
            }
        }
        for (Entity entity : liveEntities()) {
            if (!entity.isRemoved() && entity.level() == this) {
                entity.tick();
            }
        }
        entities.removeIf(entity -> entity.isRemoved() || entity.level() != this);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
