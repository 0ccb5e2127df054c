// Stand-in for Minecraft 1.20.1: ClientboundSetTitleTextPacket, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitleTextPacket implements Packet<Object> {
    private final Component text;

    public ClientboundSetTitleTextPacket(Component text) {
        this.text = text;
    }

    /** getText */
    public Component m_178797_() {
        return text;
    }
}
