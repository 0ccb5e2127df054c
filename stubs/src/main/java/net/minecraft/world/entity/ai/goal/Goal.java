// Stand-in for Minecraft 1.20.1: Goal, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    // canUse: a goal overrides one of the two names (the game's method is abstract), the other one calls it.
    public boolean m_8036_() {
        return canUse();
    }

    public boolean canUse() {
        return m_8036_();
    }

    // canContinueToUse: by default as long as the goal could start.
    public boolean m_8045_() {
        return m_8036_();
    }

    public boolean m_6767_() {
        return isInterruptable();
    }

    public boolean isInterruptable() {
        return true;
    }

    public void m_8056_() {
        start();
    }

    public void start() {
    }

    public void m_8041_() {
    }

    public boolean m_183429_() {
        return false;
    }

    public void m_8037_() {
        tick();
    }

    public void tick() {
    }

    public void m_7021_(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public void setFlags(EnumSet<Flag> flags) {
        m_7021_(flags);
    }

    public EnumSet<Flag> m_7684_() {
        return flags;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
