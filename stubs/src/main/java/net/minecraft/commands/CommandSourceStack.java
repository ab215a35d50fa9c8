// Stand-in for the game's CommandSourceStack, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command and where: the executing entity (if any), its level, position, server and
 * permissions. Feedback goes to the output (for a player: the messages it is told) unless the
 * stack is silent.
 */
public class CommandSourceStack {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, PermissionSet permissions,
            String textName, MinecraftServer server, Entity entity) {
        this(output, position, level, permissions, textName, server, entity, false);
    }

    private CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, PermissionSet permissions,
            String textName, MinecraftServer server, Entity entity, boolean silent) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permissions = permissions;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withPermission(PermissionSet permissions) {
        return new CommandSourceStack(output, position, level, permissions, textName, server, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(output, position, level, permissions, textName, server, entity, true);
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        // The game throws its translated permissions.requires.player error here; only the message
        // text differs.
        throw CommandSyntaxException.of("A player is required to run this command here");
    }

    /** The message is built only when it will be shown; allowLogging (telling other ops) has no effect here. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (!silent) {
            output.accept(message.get());
        }
    }

    public void sendFailure(Component message) {
        if (!silent) {
            output.accept(message);
        }
    }
}
