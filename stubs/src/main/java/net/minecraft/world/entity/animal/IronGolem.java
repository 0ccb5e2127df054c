// Stand-in for Minecraft 1.20.1: IronGolem, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.animal;

import java.util.EnumSet;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Attacks its target; targets what hurt it and a player whom a villager near it dislikes (reputation -100 or less). */
public class IronGolem extends PathfinderMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 100.0).m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22278_, 1.0).m_22268_(Attributes.f_22281_, 15.0);
    }

    /** registerGoals */
    @Override
    protected void m_8099_() {
        // Only melee and two target goals are registered here; the game's golem also strolls and
        // targets hostile mobs other than creepers, which this stub never does.
        f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        // The game gives the village-defence goal priority 1 and the hurt-by goal priority 2; this
        // stub puts the hurt-by goal first.
        f_21346_.m_25352_(1, new TargetGoal() {
            private int answered = -1;

            @Override
            public boolean m_8036_() {
                return m_21213_() != answered && valid(m_21188_());
            }

            @Override
            public void m_8056_() {
                answered = m_21213_();
                m_6710_(m_21188_());
            }
        });
        f_21346_.m_25352_(2, new TargetGoal() {
            private Player found;

            @Override
            public boolean m_8036_() {
                if (f_19797_ % 10 != 0) return false;
                AABB near = m_20191_().m_82377_(10.0, 8.0, 10.0);
                double range = m_21133_(Attributes.f_22277_);
                found = m_9236_().m_6443_(Player.class, m_20191_().m_82400_(range), this::valid).stream()
                        .filter(p -> m_9236_().m_45976_(Villager.class, near).stream().anyMatch(v -> v.m_35532_(p) <= -100))
                        .findFirst().orElse(null);
                return found != null;
            }

            @Override
            public void m_8056_() {
                m_6710_(found);
            }
        });
    }

    /** A target goal: sets the target through setTarget (LivingChangeTargetEvent may cancel it), keeps it while valid. */
    private abstract class TargetGoal extends Goal {
        TargetGoal() {
            m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        boolean valid(LivingEntity e) {
            double range = m_21133_(Attributes.f_22277_);
            return e != null && e != IronGolem.this && e.m_6084_() && e.m_9236_() == m_9236_() && m_20280_(e) <= range * range
                    && !(e instanceof Player p && (p.m_7500_() || p.m_5833_()));
        }

        @Override
        public boolean m_8045_() {
            return valid(m_5448_());
        }

        @Override
        public void m_8041_() {
            m_6710_(null);
        }
    }
}
