// Stand-in for Forge 47 for Minecraft 1.20.1: ClientPlayerNetworkEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;

public abstract class ClientPlayerNetworkEvent extends net.minecraftforge.eventbus.api.Event {
    private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(LocalPlayer player) {
        this.player = player;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    /** The client left the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player) {
            super(player);
        }
    }
}
