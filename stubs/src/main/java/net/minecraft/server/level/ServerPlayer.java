// Stand-in for the game's ServerPlayer, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A player on the server: game mode, connection (set when the player list places it), the last
 * movement input, respawn point and recipe book. Messages it is shown are recorded (see Player)
 * and, with a connection, also sent as system-chat packets.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    @Nullable
    public ServerGamePacketListenerImpl connection;
    private final ClientInformation clientInformation;
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();
    private Input lastClientInput = Input.EMPTY;
    @Nullable
    private RespawnConfig respawnConfig;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        this(server, level, gameProfile, ClientInformation.createDefault());
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        super(level, gameProfile);
        this.server = server;
        this.clientInformation = clientInformation;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** A move into another level is told to the game bus once done, as the game does for players. */
    @Override
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives,
            float yRot, float xRot, boolean resetCamera) {
        ResourceKey<Level> from = level().dimension();
        boolean moved = super.teleportTo(target, x, y, z, relatives, yRot, xRot, resetCamera);
        if (moved && !from.equals(target.dimension())) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, target.dimension()));
        }
        return moved;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    // ---- game mode

    public boolean setGameMode(GameType gameMode) {
        return this.gameMode.changeGameModeForPlayer(gameMode);
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    // ---- input, respawn, recipes

    public Input getLastClientInput() {
        return lastClientInput;
    }

    public void setLastClientInput(Input input) {
        this.lastClientInput = input;
    }

    @Nullable
    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    /**
     * sendMessage is ignored here. The game shows the player a message when it is true and the
     * respawn point changes.
     */
    public void setRespawnPosition(@Nullable RespawnConfig respawnConfig, boolean sendMessage) {
        this.respawnConfig = respawnConfig;
    }

    public ServerRecipeBook getRecipeBook() {
        return recipeBook;
    }

    /** Adds the recipes to the recipe book; returns how many were new. */
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        int added = 0;
        for (RecipeHolder<?> recipe : recipes) {
            if (recipeBook.add(recipe.id())) {
                added++;
            }
        }
        return added;
    }

    /** Removes the recipes from the recipe book; returns how many were known. */
    public int resetRecipes(Collection<RecipeHolder<?>> recipes) {
        int removed = 0;
        for (RecipeHolder<?> recipe : recipes) {
            if (recipeBook.remove(recipe.id())) {
                removed++;
            }
        }
        return removed;
    }

    // ---- messages and commands

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        super.displayClientMessage(message, overlay);
        if (connection != null) {
            connection.send(new ClientboundSystemChatPacket(message, overlay));
        }
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** A command source acting as this player (op level 0), whose feedback goes to its chat. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, position(), level(), LevelBasedPermissionSet.ALL,
                getName().getString(), server, this);
    }

    /** Where and how the player respawns. */
    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }
}
