// Stand-in for Minecraft 1.20.1: LocalPlayer, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

/**
 * The client's copy of the joined server player: same id, UUID and profile, not in any level's
 * entity list. The host copies the server player's state into it every client tick (what the
 * game's packets would carry): level, position, look, health, death time and items. Its
 * persistent data is its own, as on a real client.
 */
public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerPlayer server;

    public LocalPlayer(ServerPlayer server) {
        super(server.m_9236_(), server.m_20183_(), server.m_146908_(), server.m_36316_());
        this.server = server;
        m_20234_(server.m_19879_());
        syncFromServer();
    }

    /** Host side: copies the server player's state (level, position, look, health, items). */
    public void syncFromServer() {
        if (m_9236_() != server.m_9236_()) {
            m_284535_(server.m_9236_());
        }
        m_7678_(server.m_20185_(), server.m_20186_(), server.m_20189_(), server.m_146908_(), server.m_146909_());
        f_20883_ = server.f_20883_;
        f_20885_ = server.f_20885_;
        m_21153_(server.m_21223_());
        f_20919_ = server.f_20919_;
        Inventory from = server.m_150109_();
        Inventory to = m_150109_();
        for (int slot = 0; slot < from.m_6643_(); slot++) {
            to.m_6836_(slot, from.m_8020_(slot).m_41777_());
        }
        to.f_35977_ = from.f_35977_;
    }

    /** Host side: the server player this player mirrors. */
    public ServerPlayer serverPlayer() {
        return server;
    }
}
