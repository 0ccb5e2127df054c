// Stand-in for Minecraft 1.20.1: FluidState, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.material;

/** Whether a block holds a fluid (water or lava). */
public class FluidState {
    private final boolean empty;

    public FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean m_76178_() {
        return empty;
    }
}
