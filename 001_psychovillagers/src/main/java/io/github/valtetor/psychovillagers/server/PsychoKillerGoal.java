/*
 * Drives a villager tagged as a serial killer from picking a victim to hunting it. The start check
 * runs a series of gates: config, the tag, the scheduler's cooldown, a chase restored from the
 * villager's capability, the purge window and a deferred night attack. Only then does it ask the
 * target selector for a victim. Start, tick and stop go to the state machine, which shares the
 * scheduler, persistence, witness tracker and sound helper built in the constructor. Static
 * helpers let other code find this goal on a villager, force it onto a target, or wipe a
 * villager's panic state.
 */
package io.github.valtetor.psychovillagers.server;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.capability.IVillagerPsychoCapability;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.entity.PlayerCorpseEntity;
import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;
import io.github.valtetor.psychovillagers.item.MurderWeapon;
import io.github.valtetor.psychovillagers.server.psycho.PsychoGoal;
import io.github.valtetor.psychovillagers.server.psycho.PsychoPersistence;
import io.github.valtetor.psychovillagers.server.psycho.PsychoScheduler;
import io.github.valtetor.psychovillagers.server.psycho.PsychoSoundEffects;
import io.github.valtetor.psychovillagers.server.psycho.PsychoStateMachine;
import io.github.valtetor.psychovillagers.server.psycho.PsychoTargetSelector;
import io.github.valtetor.psychovillagers.server.psycho.PsychoWitnessTracker;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

public class PsychoKillerGoal extends Goal implements PsychoGoal {

    public static final String MURDER_ALLOWED_AFTER_TIME_KEY = "next_murder_plan_time_tick";
    public static final String WILL_ATTACK_AT_NIGHT_KEY = "pv_will_attack_at_night";
    public static final String NIGHT_ATTACK_TIME_KEY = "pv_night_attack_time";
    public static final String CHASE_TIME_KEY = "pv_chase_time";
    public static final String STALKING_TIME_KEY = "pv_stalking_time";

    public static int WITNESS_RANGE = 20;
    public static int DIRECT_WITNESS_RANGE = 12;

    private static final Logger LOGGER = LogUtils.getLogger();

    final Villager psychoVillager;
    final PsychoScheduler scheduler;
    final PsychoTargetSelector targetSelector;
    final PsychoPersistence persistence;
    final PsychoWitnessTracker witnessTracker;
    final PsychoSoundEffects soundEffects;
    final PsychoStateMachine stateMachine;

    public PsychoKillerGoal(Villager psychoVillager) {
        this.psychoVillager = psychoVillager;
        // Claims movement, look and targeting, so goals that need those same flags cannot run
        // alongside this one.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.TARGET));

        this.scheduler = new PsychoScheduler(psychoVillager);
        this.persistence = new PsychoPersistence(psychoVillager);
        this.targetSelector = new PsychoTargetSelector(psychoVillager);
        this.witnessTracker = new PsychoWitnessTracker(psychoVillager);
        this.soundEffects = new PsychoSoundEffects(psychoVillager);
        this.stateMachine = new PsychoStateMachine(psychoVillager, scheduler, persistence, witnessTracker, soundEffects);
    }

    /**
     * Returns the first PsychoKillerGoal in the villager's goal set, or null when there is none,
     * so callers must handle null.
     */
    @Nullable
    public static PsychoKillerGoal getKillerMurderGoal(Villager villager) {
        return villager.f_21345_.m_148105_().stream().map(WrappedGoal::m_26015_)
                .filter(goal -> goal instanceof PsychoKillerGoal)
                .map(goal -> (PsychoKillerGoal) goal)
                .findFirst().orElse(null);
    }

    /**
     * Start check. It returns true to keep a live held target, to resume a chase restored from the
     * capability, or after choosing a fresh victim; each earlier gate returns false first.
     */
    @Override
    public boolean m_8036_() {
        if (CommonConfig.DEBUG_NO_KILLER_GOAL) {
            // Debug switch: pushes the next allowed murder 24000 ticks past the current tick and
            // never starts.
            setNextMurderAllowedAfterTick(psychoVillager.m_9236_().m_46467_() + 24000);
            return false;
        }

        if (!isSerialKiller(psychoVillager)) {
            return false;
        }

        if (PurgeConfig.isOver) return false;

        long currentTick = psychoVillager.m_9236_().m_46467_();
        if (!scheduler.isAttackAllowed(currentTick)) {
            return false;
        }

        // Check for active chase from capability restoration
        if (stateMachine.getTarget() == null) {
            IVillagerPsychoCapability cap = psychoVillager.getCapability(ModCapabilities.VILLAGER_PSYCHO).orElse(null);
            // This path is taken only when no target is held. A stored UUID that does not resolve
            // to a valid living entity fails the check for this call without choosing a new
            // victim; with no capability or no UUID, control falls through to normal target
            // choice.
            if (cap != null && cap.getTargetUUID() != null && psychoVillager.m_9236_() instanceof ServerLevel serverLevel) {
                var entity = serverLevel.m_8791_(cap.getTargetUUID());
                if (entity instanceof LivingEntity living && isValidTarget(living)) {
                    stateMachine.setTarget(living);
                    // The target is set before resuming, passing along whether the capability
                    // recorded an active chase.
                    stateMachine.resumeFromCapability(cap.isChasing());
                    return true;
                }
                return false;
            }
        } else if (stateMachine.getTarget().m_21224_() || stateMachine.getTarget().m_213877_()) {
            // Fall through to choose a new target
        } else {
            // A held target that is neither m_21224_ nor m_213877_ keeps the goal startable and
            // skips the purge and night gates below.
            return true;
        }

        if (PurgeConfig.enabled) {
            // With the purge enabled, no new victim is chosen in the last 1000 ticks of each
            // 24000-tick day: day time 47500 gives 47500 % 24000 = 23500, which is at least 23000,
            // so this returns false.
            long dayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
            if (dayTime >= 23000L) {
                return false;
            }
        }

        // A villager scheduled for a night attack waits until the scheduler reports night-attack
        // time.
        if (scheduler.isWillAttackAtNight() && !scheduler.isNightAttackTime()) {
            return false;
        }

        if (!chooseTarget()) {
            return false;
        }

        return true;
    }

    /**
     * Stores the selector's victim and approach distance in the state machine; returns false only
     * when no victim is found.
     */
    private boolean chooseTarget() {
        LivingEntity target = targetSelector.chooseTarget();
        if (target == null) return false;

        stateMachine.setTarget(target);
        stateMachine.setApproachDistanceSqr(targetSelector.calculateApproachDistanceSqr());

        long dayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
        // Coordination is on either by config or during the purge once day time exceeds 22000, so
        // 22500 qualifies but 22000 does not.
        boolean coordinatedPsychos = CommonConfig.COORDINATED_PSYCHOS.get()
                || (PurgeConfig.enabled && dayTime > 22000L);
        if (coordinatedPsychos) {
            Villager thisVillager = psychoVillager;
            // Searches a box grown by 50 around this villager for living villagers. Each one with
            // its own PsychoKillerGoal gets its next-murder tick reset to 0 and the same target,
            // which its start check then treats as a held target once its earlier gates pass.
            List<Villager> nearbyVillagers = thisVillager.m_9236_().m_6443_(Villager.class,
                    thisVillager.m_20191_().m_82400_(50),
                    villager1 -> villager1 != null && villager1.m_6084_());

            if (!nearbyVillagers.isEmpty()) {
                for (Villager villager : nearbyVillagers) {
                    if (villager == thisVillager) continue;
                    PsychoKillerGoal otherGoal = PsychoKillerGoal.getKillerMurderGoal(villager);
                    if (otherGoal == null) continue;

                    otherGoal.scheduler.setNextMurderAllowedAfterTick(0L);
                    otherGoal.stateMachine.setTarget(target);
                }
            }
        }

        return true;
    }

    /**
     * Used only for a target restored from the capability. It rejects this villager, both corpse
     * types, entities where m_20147_ is true, players who are m_7500_ or m_5833_, and, in roleplay
     * mode, players holding a murder weapon; otherwise only villagers and CREATURE-category mobs
     * qualify.
     */
    private boolean isValidTarget(LivingEntity entity) {
        if (entity == psychoVillager) return false;
        if (entity instanceof PlayerCorpseEntity) return false;
        if (entity instanceof VillagerCorpseEntity) return false;
        if (entity.m_20147_()) return false;

        if (entity instanceof Player player) {
            if (CommonConfig.ROLEPLAY.get() && MurderWeapon.isHoldingMurderWeapon(player)) return false;
            return !player.m_7500_() && !player.m_5833_();
        }
        return entity instanceof Villager || entity.m_6095_().m_20674_() == MobCategory.CREATURE;
    }

    private boolean isSerialKiller(LivingEntity villager) {
        return villager.getPersistentData().m_128471_("serial_killer");
    }

    @Override
    public void m_8056_() {
        stateMachine.start();
    }

    /**
     * Keeps running while the purge is not over and the target exists and is neither m_21224_ nor
     * m_213877_; a null target ends the goal.
     */
    @Override
    public boolean m_8045_() {
        if (PurgeConfig.isOver) return false;

        LivingEntity t = stateMachine.getTarget();
        return t != null && !t.m_21224_() && !t.m_213877_();
    }

    /**
     * Clears seven brain memories, passes null to three setters, stops navigation, and zeroes the
     * first and third movement components while keeping the middle one. It then calls m_21962_ on
     * the brain and m_8041_ on each entry of m_25386_.
     */
    public static void resetPanic(Villager villager) {
        Brain<?> brain = villager.m_6274_();
        brain.m_21936_(MemoryModuleType.f_26381_);
        brain.m_21936_(MemoryModuleType.f_26323_);
        brain.m_21936_(MemoryModuleType.f_26377_);
        brain.m_21936_(MemoryModuleType.f_26370_);
        brain.m_21936_(MemoryModuleType.f_26371_);
        brain.m_21936_(MemoryModuleType.f_26375_);
        brain.m_21936_(MemoryModuleType.f_26374_);
        villager.m_6703_(null);
        villager.m_6598_(null);
        villager.m_21573_().m_26573_();
        villager.m_20334_(0.0, villager.m_20184_().f_82480_, 0.0);
        villager.m_6710_(null);
        villager.m_6274_().m_21962_();
        villager.f_21345_.m_25386_().forEach(goal -> goal.m_8041_());
    }

    @Override
    public void m_8041_() {
        stateMachine.stop();
    }

    public LivingEntity getCurrentTarget() {
        return stateMachine.getTarget();
    }

    public boolean isChasing() {
        return stateMachine.isChasing();
    }

    public void refreshAttackTimer() {
        stateMachine.refreshAttackTimer();
    }

    public void clearChaseState() {
        stateMachine.clearChaseStateForDeath();
    }

    @Override
    public void m_8037_() {
        stateMachine.tick();
    }

    /**
     * Sets the target, resets the next-murder tick to 0, cancels any deferred night attack and
     * starts the chase, so the chase begins with the target already set. When the villager has no
     * such goal, a new one is added at priority 2 and prepared the same way.
     */
    public static void forcePsychoAttack(Villager psycho, LivingEntity target) {
        WrappedGoal existingGoal = psycho.f_21345_.m_148105_().stream().filter(wrappedGoal -> {
            var goal = wrappedGoal.m_26015_();
            return goal instanceof PsychoKillerGoal;
        }).findFirst().orElse(null);

        if (existingGoal != null) {
            PsychoKillerGoal killerGoal = ((PsychoKillerGoal) existingGoal.m_26015_());
            killerGoal.stateMachine.setTarget(target);
            killerGoal.scheduler.setNextMurderAllowedAfterTick(0L);
            killerGoal.scheduler.setWillAttackAtNight(false);
            killerGoal.stateMachine.startChaseAndAttack();
        } else {
            PsychoKillerGoal newGoal = new PsychoKillerGoal(psycho);
            LOGGER.debug("[PsychoKillerGoal] This is a bug probably");
            psycho.f_21345_.m_25352_(2, newGoal);
            newGoal.stateMachine.setTarget(target);
            newGoal.scheduler.setNextMurderAllowedAfterTick(0L);
            newGoal.scheduler.setWillAttackAtNight(false);
            newGoal.stateMachine.startChaseAndAttack();
        }
    }

    // Scheduling accessors

    public long getNextMurderAllowedAfterTick() {
        return scheduler.getNextMurderAllowedAfterTick();
    }

    public void setNextMurderAllowedAfterTick(long nextMurderAllowedAfterTick) {
        scheduler.setNextMurderAllowedAfterTick(nextMurderAllowedAfterTick);
    }

    // Capability persistence accessors

    public void setVillagerPsychoChaseState(Villager villager, boolean isChasing, @Nullable LivingEntity targetEntity) {
        // Writes through this goal's own persistence helper, which is bound to the villager given
        // at construction.
        persistence.setChaseState(isChasing, targetEntity);
    }

    public void resetVillagerPsychoChaseState(Villager villager) {
        persistence.resetChaseState();
    }
}
