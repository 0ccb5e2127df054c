// Stand-in for Minecraft 1.20.1: ThreadedLevelLightEngine, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** Light updates; the stand-in keeps no light, so these finish at once. */
public class ThreadedLevelLightEngine {
    /** checkBlock */
    public void m_7174_(BlockPos pos) {
    }

    /** lightChunk */
    public CompletableFuture<LevelChunk> m_9353_(LevelChunk chunk, boolean lit) {
        return CompletableFuture.completedFuture(chunk);
    }
}
