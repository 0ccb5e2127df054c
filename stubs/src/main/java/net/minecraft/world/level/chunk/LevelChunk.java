// Stand-in for Minecraft 1.20.1: LevelChunk, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** A 16x16 column of a level; its blocks live in the level's block map. */
public class LevelChunk {
    private final Level level;
    private final int x;
    private final int z;
    private boolean unsaved;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    public Level m_62953_() {
        return level;
    }

    /** Host side: chunk coordinates. */
    public int x() {
        return x;
    }

    public int z() {
        return z;
    }

    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean m_6344_() {
        return unsaved;
    }
}
