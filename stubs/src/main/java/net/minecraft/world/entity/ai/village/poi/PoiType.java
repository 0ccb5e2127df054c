// Stand-in for Minecraft 1.20.1: PoiType, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.village.poi;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of point of interest: the block states that make one. */
public final class PoiType {
    private final Predicate<BlockState> matchingStates;

    public PoiType(Predicate<BlockState> matchingStates) {
        this.matchingStates = matchingStates;
    }

    /** is: whether the block state is a point of interest of this kind. */
    public boolean m_148692_(BlockState state) {
        return matchingStates.test(state);
    }
}
