// Stand-in for Minecraft 1.20.1: CommandSourceStack, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command, where, and with what permission level. With no entity it is the server console:
 * its messages print on standard output. A player's messages go to the player's chat; other entities
 * drop them, as in the game.
 */
public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType("A player is required to run this command here");
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType("An entity is required to run this command here");

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final String textName;
    @Nullable
    private final Entity entity;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, int permissionLevel,
                              String textName, @Nullable Entity entity) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.entity = entity;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return getServer();
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Component getDisplayName() {
        return entity != null ? entity.m_5446_() : Component.m_237113_(textName);
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) {
            throw ERROR_NOT_ENTITY.create();
        }
        return entity;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        return getPlayerOrException();
    }

    /** Sends a message to this source: the console prints it, a player gets it in chat. */
    public void sendSystemMessage(Component message) {
        if (entity == null) {
            System.out.println(message.getString());
        } else if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        }
    }

    /**
     * Sends the success message to this source; with broadcastToOps also to every other operator online
     * as "[Name: message]", and to the server log when a player or entity ran the command.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        Component text = message.get();
        sendSystemMessage(text);
        if (broadcastToOps) {
            Component notice = Component.m_237113_("[" + getDisplayName().getString() + ": " + text.getString() + "]");
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player != entity && player.getPermissionLevel() > 0) {
                    player.m_213846_(notice);
                }
            }
            if (entity != null) {
                System.out.println(notice.getString());
            }
        }
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        sendSuccess(message, broadcastToOps);
    }

    public void sendFailure(Component message) {
        sendSystemMessage(message);
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        sendFailure(message);
    }
}
