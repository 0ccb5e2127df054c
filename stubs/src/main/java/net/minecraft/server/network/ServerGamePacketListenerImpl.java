// Stand-in for Minecraft 1.20.1: ServerGamePacketListenerImpl, a player's connection (plain host behaviour, not the real code).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

/** The in-process connection: what the client would show is printed to the console. */
public class ServerGamePacketListenerImpl {
    /** player */
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** send: a title prints as [title] text; other packets have nothing to show */
    public void m_9829_(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) System.out.println("[title] " + title.m_178797_().getString());
    }
}
