// Stand-in for Forge 47 for Minecraft 1.20.1: ServerLifecycleEvent, the base of the server start/stop events.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleEvent extends net.minecraftforge.eventbus.api.Event {
    private final MinecraftServer server;

    public ServerLifecycleEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
