// Stand-in for Minecraft 1.20.1: DifficultyInstance, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world;

/** The local difficulty at a position; the stand-in world is always normal difficulty. */
public class DifficultyInstance {
    private final float effectiveDifficulty;

    public DifficultyInstance(float effectiveDifficulty) {
        this.effectiveDifficulty = effectiveDifficulty;
    }

    public float m_19056_() {
        return effectiveDifficulty;
    }
}
