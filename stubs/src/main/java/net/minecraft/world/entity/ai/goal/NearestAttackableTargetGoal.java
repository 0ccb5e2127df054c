// Stand-in for Minecraft 1.20.1: NearestAttackableTargetGoal (the game has it in goal.target; kept here, out of a folder named "target"), host-side (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Every tenth tick or so, targets the nearest living entity of a class within follow range (seen, when it must see it). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob f_26135_;
    protected final Class<T> f_26048_;
    private final boolean mustSee;
    private T found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) {
        this.f_26135_ = mob;
        this.f_26048_ = type;
        this.mustSee = mustSee;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    private double range() {
        return f_26135_.m_21133_(Attributes.f_22277_);
    }

    private boolean valid(LivingEntity e) {
        return e != f_26135_ && e.m_6084_() && f_26135_.m_20280_(e) <= range() * range()
                && (!mustSee || f_26135_.m_142582_(e))
                && !(e instanceof net.minecraft.world.entity.player.Player p && (p.m_7500_() || p.m_5833_()));
    }

    @Override
    public boolean m_8036_() {
        if (f_26135_.m_217043_().m_188503_(10) != 0) return false;
        found = f_26135_.m_9236_().m_6443_(f_26048_, f_26135_.m_20191_().m_82377_(range(), 4.0, range()), this::valid).stream()
                .min(Comparator.comparingDouble(f_26135_::m_20280_)).orElse(null);
        return found != null;
    }

    /** start: the target goes through setTarget (LivingChangeTargetEvent may cancel it). */
    @Override
    public void m_8056_() {
        f_26135_.m_6710_(found);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        return target != null && valid(target);
    }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
        found = null;
    }
}
