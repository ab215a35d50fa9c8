// Stand-in for the game's GameTestHelper, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

/**
 * What a running test sees: its level, its origin (relative positions are offsets from it), a
 * delayed-task queue that GameTestRunner advances once per server tick, and its outcome.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private long tick;
    private boolean succeeded;
    private String failure;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relativePos) {
        return origin.offset(relativePos);
    }

    public void succeed() {
        succeeded = true;
    }

    public GameTestAssertException assertionException(Component message) {
        return new GameTestAssertException(message.getString());
    }

    public GameTestAssertException assertionException(String message) {
        return new GameTestAssertException(message);
    }

    /** Runs the task once this many ticks have passed (0 means on the next tick). */
    public void runAfterDelay(long ticks, Runnable task) {
        scheduled.add(new Scheduled(tick + Math.max(ticks, 1L), task));
    }

    /**
     * A new creative-mode player at the test origin, joined through the player list on an embedded
     * channel (so it has a connection and lands in the test level).
     */
    public ServerPlayer makeMockServerPlayerInLevel() {
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "test-mock-player"), false);
        ServerPlayer player = new ServerPlayer(level.getServer(), level, cookie.gameProfile(),
                cookie.clientInformation());
        player.snapTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0.0F, 0.0F);
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(connection);
        level.getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        player.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        return player;
    }

    /** Adds an entity of the type standing on the centre of the relative block position. */
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos relativePos, EntitySpawnReason reason) {
        E entity = type.create(level, reason);
        if (entity == null) {
            throw assertionException("Failed to create entity " + type);
        }
        BlockPos pos = absolutePos(relativePos);
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    /** Sums the stack sizes of live item entities of that item within range of the block's centre. */
    public void assertItemEntityCountIs(Item item, BlockPos relativePos, double range, int count) {
        BlockPos pos = absolutePos(relativePos);
        AABB box = new AABB(pos).inflate(range);
        int found = 0;
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, box, Entity::isAlive)) {
            if (entity.getItem().is(item)) {
                found += entity.getItem().getCount();
            }
        }
        if (found != count) {
            throw assertionException("Expected " + count + " " + item + " items to exist (found " + found + ") at "
                    + pos);
        }
    }

    // --- used by GameTestRunner ---

    void fail(String message) {
        if (failure == null) {
            failure = message;
        }
    }

    boolean hasSucceeded() {
        return succeeded;
    }

    String failure() {
        return failure;
    }

    /** Advances the test clock by one tick and runs the tasks that came due, in the order they were added. */
    void tick() {
        tick++;
        List<Scheduled> due = new ArrayList<>();
        scheduled.removeIf(task -> task.dueTick() <= tick && due.add(task));
        for (Scheduled task : due) {
            if (failure != null) {
                return;
            }
            try {
                task.task().run();
            } catch (RuntimeException exception) {
                fail(GameTestRunner.describe(exception));
            }
        }
    }

    private record Scheduled(long dueTick, Runnable task) {
    }
}
