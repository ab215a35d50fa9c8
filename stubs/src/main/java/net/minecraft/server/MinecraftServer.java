// Stand-in for the game's MinecraftServer, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jspecify.annotations.Nullable;

/**
 * The stand-in server: levels by dimension key (the first added one is the overworld unless a
 * level with Level.OVERWORLD is added), the player list, clocks, commands, recipes and loot
 * tables. A launcher builds it, adds its levels and calls tick(); schedule() queues a task that
 * runs before the next tick (or when the launcher calls runQueuedTasks()).
 */
public class MinecraftServer {
    private final long worldSeed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerClockManager clockManager = new ServerClockManager();
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final Queue<TickTask> tasks = new ArrayDeque<>();
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;

    public MinecraftServer(long worldSeed) {
        this.worldSeed = worldSeed;
    }

    /** Adds (or replaces) a level; its dimension type's default clock starts ticking with the server. */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
        level.dimensionType().defaultClock().ifPresent(clockManager::register);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        ServerLevel overworld = levels.get(Level.OVERWORLD);
        return overworld != null ? overworld : levels.values().iterator().next();
    }

    public long getWorldSeed() {
        return worldSeed;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerClockManager clockManager() {
        return clockManager;
    }

    public Commands getCommands() {
        return commands;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    /**
     * forced is ignored and no lock is checked; the game changes a locked difficulty only when
     * forced.
     */
    public void setDifficulty(Difficulty difficulty, boolean forced) {
        this.difficulty = difficulty;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues a task to run before the next tick, as the game's server thread does. */
    public void schedule(TickTask task) {
        tasks.add(task);
    }

    /**
     * One server tick: first the tasks queued since the last tick (the game runs them between
     * ticks), then the Pre event, clocks, every level, and the Post event.
     */
    public void tick() {
        runQueuedTasks();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        clockManager.tick();
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void runQueuedTasks() {
        TickTask task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /**
     * Only posts the stopping event; the game also saves the levels and disconnects players.
     */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }
}
