// Stand-in for Minecraft 1.20.1: ServerChunkCache, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.server.level;

/** A server level's chunk source: its light engine; saving is the level's data storage. */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ThreadedLevelLightEngine m_7827_() {
        return level.m_5518_();
    }

    /** save: writes the level's dirty SavedData. */
    public void m_8419_(boolean flush) {
        level.m_8895_().m_78151_();
    }
}
