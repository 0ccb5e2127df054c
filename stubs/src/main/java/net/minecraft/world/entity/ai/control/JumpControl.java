// Stand-in for Minecraft 1.20.1: JumpControl, a mob's wish to jump (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    private final Mob mob;
    protected boolean f_24897_;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    /** jump: the mob jumps on its next tick */
    public void m_24901_() { this.f_24897_ = true; }

    /** tick: the mob jumps (setJumping); a jump lifts a mob that stands on the ground */
    public void m_8124_() {
        mob.m_6862_(f_24897_);
        if (f_24897_ && mob.m_20096_()) {
            mob.m_20334_(mob.m_20184_().f_82479_, 0.42, mob.m_20184_().f_82481_);
            mob.m_6853_(false);
        }
        f_24897_ = false;
    }
}
