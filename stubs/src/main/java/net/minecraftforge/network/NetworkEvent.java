// Stand-in for Forge 47 for Minecraft 1.20.1: NetworkEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent extends net.minecraftforge.eventbus.api.Event {
    /** What a packet handler gets: the direction, the sending player (server side) and a work queue that runs at once. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent a client-to-server packet; null on the client side. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** The stand-in runs on one thread, so the work runs now. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                CompletableFuture<Void> f = new CompletableFuture<>();
                f.completeExceptionally(e);
                StandInNetwork.reportError(e);
                return f;
            }
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }

    }
}
