// Stand-in for Forge 47 for Minecraft 1.20.1: host-side state of the in-process network (no Forge class of this name).
package net.minecraftforge.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The stand-in has one server and at most one in-process client. The server should set itself here when it
 * starts (and null when it stops); without that, the client player's or the last seen level's server is used. The
 * client's player comes from StandInClient unless set here. Listeners see every delivered message.
 */
public final class StandInNetwork {
    /** A message delivered to a handler: direction, the player it went to (client side) or came from (server side). */
    public record Delivery(NetworkDirection direction, ServerPlayer player, Object message) {
    }

    private static volatile MinecraftServer server;
    private static volatile MinecraftServer lastSeen;
    private static volatile ServerPlayer clientPlayer;
    private static final List<java.util.function.Consumer<Delivery>> LISTENERS = new CopyOnWriteArrayList<>();

    private StandInNetwork() {
    }

    public static void setServer(MinecraftServer s) {
        server = s;
    }

    /** The server set at start, else the client player's, else the one last seen while resolving targets. */
    public static MinecraftServer getServer() {
        if (server != null) return server;
        ServerPlayer p = getClientPlayer();
        if (p != null && p.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) return level.m_7654_();
        return lastSeen;
    }

    /** Remembers the server of a level seen while resolving targets. */
    static void noteLevel(net.minecraft.server.level.ServerLevel level) {
        if (level != null) lastSeen = level.m_7654_();
    }

    /** The server player the in-process client plays as (null: no client). */
    public static void setClientPlayer(ServerPlayer player) {
        clientPlayer = player;
    }

    /** The player set here, else the one the in-process client joined as (StandInClient), else null. */
    public static ServerPlayer getClientPlayer() {
        ServerPlayer p = clientPlayer;
        return p != null ? p : net.minecraftforge.client.StandInClient.serverPlayer();
    }

    public static void addListener(java.util.function.Consumer<Delivery> listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(java.util.function.Consumer<Delivery> listener) {
        LISTENERS.remove(listener);
    }

    public static void delivered(Delivery d) {
        for (var l : LISTENERS) l.accept(d);
    }

    private static int holdingInput;
    private static final List<Runnable> HELD_SENDS = new java.util.ArrayList<>();

    /**
     * Runs one client input (a click, typed text, a key press). What the client sends to the server meanwhile goes
     * out when the input handler has returned, as over the game's connection, so the server's reply comes after it.
     */
    public static void clientInput(Runnable input) {
        holdingInput++;
        try {
            input.run();
        } finally {
            if (--holdingInput == 0) {
                while (!HELD_SENDS.isEmpty()) HELD_SENDS.remove(0).run();
            }
        }
    }

    /** Holds a client-to-server send while an input is handled (true), else the caller sends it now (false). */
    public static boolean holdClientSend(Runnable send) {
        if (holdingInput == 0) return false;
        HELD_SENDS.add(send);
        return true;
    }

    /** A handler failed: the game logs it and goes on. */
    static void reportError(RuntimeException e) {
        System.err.println("[network] error while handling a packet: " + e);
        e.printStackTrace();
    }
}
