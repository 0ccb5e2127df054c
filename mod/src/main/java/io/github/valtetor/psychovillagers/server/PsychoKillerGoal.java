/*
 * Runs a serial-killer villager's hunt as an AI goal. It hands scheduling, target choice, chase
 * persistence, witness tracking, sounds and the hunt itself to helper objects, which are built
 * once per goal and share the same villager. The boolean check at m_8036_ screens by the
 * serial_killer flag, purge state, cooldown and night plan, then either restores a saved target
 * from the capability or picks a new one. The start, stop, continue and tick overrides all forward
 * to the state machine. Static helpers find the goal among a villager's goals, force an attack or
 * hunt with the cooldown cleared, or reset panic memories.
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
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthCopy;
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
import net.minecraft.world.entity.Entity;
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
    public static final String  MURDER_ALLOWED_AFTER_TIME_KEY = "next_murder_plan_time_tick";
    public static final String WILL_ATTACK_AT_NIGHT_KEY      = "pv_will_attack_at_night";
    public static final String NIGHT_ATTACK_TIME_KEY         = "pv_night_attack_time";

    public static final String CHASE_TIME_KEY                 = "pv_chase_time";
    public static final String STALKING_TIME_KEY              = "pv_stalking_time";
    public static           int WITNESS_RANGE         = 20;
    public static           int DIRECT_WITNESS_RANGE  = 12;
    private static final    Logger LOGGER             = LogUtils.getLogger();
    
    /**
     * Every helper wraps this villager. The state machine also holds the scheduler, persistence,
     * witness tracker and sound effects, so changes made through these fields, including by other
     * goals, are seen by the running hunt.
     */
    final Villager villager;
    final PsychoScheduler scheduler;
    final PsychoTargetSelector targetSelector;
    final PsychoPersistence persistence;
    final PsychoWitnessTracker witnessTracker;
    final PsychoSoundEffects soundEffects;
    final PsychoStateMachine stateMachine;

    public PsychoKillerGoal(Villager villager) {
        this.villager = villager;
        // Claims movement, look and target control, so the goal selector will not run other goals
        // needing these flags at the same time.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.TARGET));
        
        this.scheduler = new PsychoScheduler(villager);
        this.persistence = new PsychoPersistence(villager);
        this.targetSelector = new PsychoTargetSelector(villager);
        this.witnessTracker = new PsychoWitnessTracker(villager);
        this.soundEffects = new PsychoSoundEffects(villager);
        // Built last because it takes the other helpers as arguments.
        this.stateMachine = new PsychoStateMachine(villager, scheduler, persistence, witnessTracker, soundEffects);
    }

    @Nullable
    public static PsychoKillerGoal getKillerMurderGoal(Villager villager) {
        // Scans the villager's f_21345_ goal set and returns the first PsychoKillerGoal found, or
        // null when the villager has none. Callers must handle null for villagers that are not
        // psychos.
        return villager.f_21345_.m_148105_().stream()
                .map(WrappedGoal::m_26015_)
                .filter(it -> it instanceof PsychoKillerGoal)
                .map(it -> (PsychoKillerGoal) it)
                .findFirst().orElse(null);
    }

    @Override
    public boolean m_8036_() {
        // Debug toggle: prevent goal from starting
        if (CommonConfig.DEBUG_NO_KILLER_GOAL) {
            // While the debug toggle is on, each check pushes the next allowed murder 24000 ticks
            // past now. After the toggle is turned off, the goal can stay blocked for up to that
            // long.
            setNextMurderAllowedAfterTick(villager.m_9236_().m_46467_() + 24000L);
            return false;
        }

        if (!isSerialKiller(villager)) {
            return false;
        }

        // Labyrinth copies skip the purge-over check, the scheduler cooldown, the last-hour rule
        // and the night-plan rule below.
        final boolean labyrinthCopy = LabyrinthCopy.isCopy(villager);

        if (!labyrinthCopy && PurgeConfig.isOver) {
            return false;
        }

        final long currentTick = villager.m_9236_().m_46467_();

        if (!labyrinthCopy && !scheduler.isAttackAllowed(currentTick)) {
            return false;
        }

        // A saved target is looked up only when the state machine holds no target. A held target
        // that is still alive by m_21224_ and m_213877_ starts the goal at once. A dead or removed
        // one falls through to choosing a new target.
        if (stateMachine.getTarget() == null) {
            // Attempt to restore chase state from capability if no target assigned
            IVillagerPsychoCapability cap = villager.getCapability(ModCapabilities.VILLAGER_PSYCHO).orElse(null);
            // The capability is consulted only on a ServerLevel, because entity lookup by UUID
            // needs m_8791_. If a UUID is stored but no valid living entity matches it, the check
            // fails outright rather than picking a fresh target.
            if (cap != null && cap.getTargetUUID() != null && villager.m_9236_() instanceof ServerLevel serverLevel) {
                Entity e = serverLevel.m_8791_(cap.getTargetUUID());
                if (e instanceof LivingEntity living && isValidTarget(living)) {
                    stateMachine.setTarget(living);
                    stateMachine.resumeFromCapability(cap.isChasing());
                    return true;
                }
                // Target UUID invalid: drop out gracefully
                return false;
            }
        } else if (!stateMachine.getTarget().m_21224_() && !stateMachine.getTarget().m_213877_()) {
            return true;
        }

        // During a purge, don't start a new hunt in the last hour of the day
        if (PurgeConfig.enabled && !labyrinthCopy) {
            // Worked example: a day time of 47500 gives 47500 % 24000 = 23500, which is at least
            // 23000, so no new hunt starts. A resumed or held target has already returned true
            // above this rule.
            long timeOfDayTicks = villager.m_9236_().m_46468_() % 24000L;
            if (timeOfDayTicks >= 23000L) {
                return false;
            }
        }

        // If bound to a night-only plan and it's not night, skip (so other goals can run)
        if (!labyrinthCopy && scheduler.isWillAttackAtNight() && !scheduler.isNightAttackTime()) {
            return false;
        }

        // Attempt to choose a target (sets stateMachine target and approach distance)
        if (!chooseTarget()) {
            return false;
        }

        return true;
    }

    /**
     * Asks the selector for a target and stores it with its approach distance on the state
     * machine. In coordinated mode it also hands the same target to every other villager within 50
     * blocks that has a killer goal.
     */
    private boolean chooseTarget() {
        LivingEntity target = targetSelector.chooseTarget();
        if (target == null) return false;
        
        stateMachine.setTarget(target);
        stateMachine.setApproachDistanceSqr(targetSelector.calculateApproachDistanceSqr());

        final long dayTime = villager.m_9236_().m_46468_() % 24000L;
        // Because && binds tighter than ||, this means the config flag, or a purge with the day
        // time past 22000. For example, a purge at day time 22500 coordinates even when the config
        // flag is off.
        final boolean coordinatedPsychos = CommonConfig.COORDINATED_PSYCHOS.get() || PurgeConfig.enabled && dayTime > 22000L;
        if (coordinatedPsychos) {
            // thisVillager holds this goal's villager because the loop variable below shadows the
            // field.
            final Villager thisVillager = villager;
            List<Villager> nearbyVillagers = thisVillager.m_9236_().m_6443_(
                    Villager.class,
                    thisVillager.m_20191_().m_82400_(50.0D),
                    (e1) -> e1 != null && e1.m_6084_()
            );
            if (!nearbyVillagers.isEmpty()) {
                for (Villager villager : nearbyVillagers) {
                    if (villager == thisVillager) continue;
                    PsychoKillerGoal otherGoal = getKillerMurderGoal(villager);
                    if (otherGoal == null) continue;
                    // Clearing the other psychos' cooldown and setting their target means their
                    // own check returns true at the live-target branch once it gets past the
                    // scheduler. Their hunt starts on their own next check, not here.
                    otherGoal.scheduler.setNextMurderAllowedAfterTick(0);
                    otherGoal.stateMachine.setTarget(target);
                }
            }
        }
        
        return true;
    }

    /**
     * Used only when restoring a target from the capability. It rejects the villager itself, both
     * corpse types and entities where m_20147_ is true. Players are rejected under roleplay when
     * they carry a murder weapon, and when m_7500_ or m_5833_ holds. Any other entity passes only
     * if it is a villager or its type's category is CREATURE.
     */
    private boolean isValidTarget(LivingEntity entity) {
        if (entity == villager) {
            return false;
        } else if (entity instanceof PlayerCorpseEntity) {
            return false;
        } else if (entity instanceof VillagerCorpseEntity) {
            return false;
        } else if (entity.m_20147_()) {
            return false;
        } else if (entity instanceof Player player) {
            if (CommonConfig.ROLEPLAY.get() && MurderWeapon.hasMurderWeaponInInventory(player)) {
                return false;
            }
            return !player.m_7500_() && !player.m_5833_();
        } else
            return entity instanceof Villager || entity.m_6095_().m_20674_() == MobCategory.CREATURE;
    }

    private boolean isSerialKiller(LivingEntity villager) {
        // A missing "serial_killer" tag reads as false, so villagers never tagged never pass.
        return villager.getPersistentData().m_128471_("serial_killer");
    }

    @Override
    public void m_8056_() {
        stateMachine.start();
    }

    @Override
    public boolean m_8045_() {
        // Unlike the start check, this does not recheck the cooldown or night plan. Once started,
        // the hunt lasts while the target is alive and present and, for non-copies, the purge is
        // not over.
        if (!LabyrinthCopy.isCopy(villager) && PurgeConfig.isOver) {
            return false;
        }
        
        final LivingEntity t = stateMachine.getTarget();
        return t != null && !t.m_21224_() && !t.m_213877_();
    }

    /**
     * Wipes seven brain memories, clears both m_6703_ and m_6598_, stops navigation and zeroes
     * horizontal velocity while keeping the vertical part. It then calls m_8041_ on every goal
     * from m_25386_. If this villager's killer goal is among them, its state machine is stopped
     * too, so callers wanting a new hunt must force it afterwards.
     */
    public static void resetPanic(Villager v) {
        final Brain<?> brain = v.m_6274_();
        brain.m_21936_(MemoryModuleType.f_26381_);
        brain.m_21936_(MemoryModuleType.f_26323_);
        brain.m_21936_(MemoryModuleType.f_26377_);
        brain.m_21936_(MemoryModuleType.f_26370_);
        brain.m_21936_(MemoryModuleType.f_26371_);
        brain.m_21936_(MemoryModuleType.f_26375_);
        brain.m_21936_(MemoryModuleType.f_26374_);
        v.m_6703_(null);
        v.m_6598_(null);
        v.m_21573_().m_26573_();
        v.m_20334_(0, v.m_20184_().f_82480_, 0);
        v.m_6710_(null);
        v.m_6274_().m_21962_();
        v.f_21345_.m_25386_().forEach(goal -> {
            goal.m_8041_();
        });
    }

    @Override
    public void m_8041_() {
        stateMachine.stop();
    }

    public void applyPlayerKillRest(LivingEntity player) {
        applyKillRest(player);
    }
    
    /**
     * Works out the rest from the victim. For example, at tick 100000 with a 12000-tick rest, the
     * next murder is allowed after 112000. It then rerolls the attack time of day, ends the
     * session and wipes the saved chase state, so a later check cannot resume the old target from
     * the capability.
     */
    public void applyKillRest(LivingEntity victim) {
        long now = villager.m_9236_().m_46467_();
        long rest = scheduler.getCooldownTicksForTarget(victim);
        scheduler.setNextMurderAllowedAfterTick(now + rest);

        // Roll the next attack time of day
        scheduler.rollAttackDayTime();

        // Clear active session and chase persistence
        stateMachine.stop();
        persistence.resetChaseState();
    }

    public LivingEntity getCurrentTarget() { return stateMachine.getTarget(); }
    public boolean isChasing() { return stateMachine.isChasing(); }
    public boolean isStalking() { return stateMachine.isStalking(); }
    // True while the psycho is actively hunting.
    public boolean isHunting() { return stateMachine.isHunting(); }

    /**
     * Returns false for villagers without a killer goal, so it is valid to call on any villager.
     */
    public static boolean isHunting(Villager villager) {
        PsychoKillerGoal goal = getKillerMurderGoal(villager);
        return goal != null && goal.isHunting();
    }
    
    // Refreshes the attack timer, e.g. when the psycho gets hurt
    public void refreshAttackTimer() { 
        stateMachine.refreshAttackTimer(); 
    }
    
    // Clears the chase state from outside the goal
    public void clearChaseState() { 
        stateMachine.clearChaseStateForDeath(); 
    }

    @Override
    public void m_8037_() {
        stateMachine.tick();
    }

    /**
     * Reuses the villager's killer goal or, if it has none, adds a new one at priority 2. It then
     * sets the target, clears the cooldown and the night-only plan, and forces a start with
     * chasing on. The state machine is driven directly, bypassing the start-check conditions.
     */
    public static void forcePsychoAttack(Villager villager, LivingEntity target) {
        WrappedGoal existingGoal = villager.f_21345_.m_148105_().stream().filter(wrappedGoal -> {
            Goal goal = wrappedGoal.m_26015_();
            return goal instanceof PsychoKillerGoal;
        }).findFirst().orElse(null);
        PsychoKillerGoal killerGoal;
        if (existingGoal != null) {
            killerGoal = (PsychoKillerGoal) existingGoal.m_26015_();
            killerGoal.stateMachine.setTarget(target);
            killerGoal.scheduler.setNextMurderAllowedAfterTick(0);
            killerGoal.scheduler.setWillAttackAtNight(false);
            killerGoal.stateMachine.forceStart(true);
        } else {
            PsychoKillerGoal newGoal = new PsychoKillerGoal(villager);
            LOGGER.debug("[PsychoKillerGoal] This is a bug probably");
            villager.f_21345_.m_25352_(2, newGoal);
            newGoal.stateMachine.setTarget(target);
            newGoal.scheduler.setNextMurderAllowedAfterTick(0);
            newGoal.scheduler.setWillAttackAtNight(false);
            newGoal.stateMachine.forceStart(true);
        }
    }

    // Forces a hunt on the target, starting with a chase if requested.
    public static void forcePsychoHunt(Villager villager, LivingEntity target, boolean chase) {
        // Finds or adds the goal the same way as forcePsychoAttack, but the chase flag comes from
        // the caller instead of always being true.
        WrappedGoal existingGoal = villager.f_21345_.m_148105_().stream()
                .filter(wrappedGoal -> wrappedGoal.m_26015_() instanceof PsychoKillerGoal)
                .findFirst().orElse(null);
        PsychoKillerGoal killerGoal;
        if (existingGoal != null) {
            killerGoal = (PsychoKillerGoal) existingGoal.m_26015_();
        } else {
            killerGoal = new PsychoKillerGoal(villager);
            villager.f_21345_.m_25352_(2, killerGoal);
        }
        killerGoal.scheduler.setNextMurderAllowedAfterTick(0);
        killerGoal.scheduler.setWillAttackAtNight(false);
        killerGoal.stateMachine.setTarget(target);
        killerGoal.stateMachine.forceStart(chase);
    }

    public long getNextMurderAllowedAfterTick() {
        return scheduler.getNextMurderAllowedAfterTick();
    }

    public void setNextMurderAllowedAfterTick(long nextMurderAllowedAfterTick) {
        scheduler.setNextMurderAllowedAfterTick(nextMurderAllowedAfterTick);
    }

    /**
     * Writes straight to this goal's persistence, whatever villager is passed in.
     */
    public void setVillagerPsychoChaseState(Villager villager, boolean isChasing, @Nullable LivingEntity targetEntity) {
        persistence.setChaseState(isChasing, targetEntity);
    }

    public void resetVillagerPsychoChaseState(Villager villager) {
        persistence.resetChaseState();
    }

}
