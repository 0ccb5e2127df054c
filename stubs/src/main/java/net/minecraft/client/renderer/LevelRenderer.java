// Stand-in for Minecraft 1.20.1: LevelRenderer, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    /** Sky light 15 and block light 15, packed as the game packs light. */
    private static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    /**
     * getLightColor: the stand-in world has no light engine, so every position is lit fully
     * (sky 15, block 15).
     */
    public static int m_109541_(Level level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}
