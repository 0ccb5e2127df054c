// Stand-in for Minecraft 1.20.1: Heightmap, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    /** Which blocks count as the top of a column. */
    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Host side: whether a block counts (surface: any non-air; motion blocking: collision or fluid). */
        public boolean counts(BlockState state) {
            if (state.m_60795_()) return false;
            return switch (this) {
                case WORLD_SURFACE_WG, WORLD_SURFACE -> true;
                case OCEAN_FLOOR_WG, OCEAN_FLOOR -> !state.m_60812_(null, null).m_83281_();
                default -> !state.m_60812_(null, null).m_83281_() || !state.m_60819_().m_76178_();
            };
        }
    }
}
