/*
 * Drives a villager's hunt of one target through stalking, chasing and attacking, advanced once
 * per call to tick. tick adds the game-time delta to a stalking or chase timer. It switches to a
 * chase when the target comes close or has watched the villager long enough, strikes within reach
 * on a 20-tick cooldown, and ends the hunt through stop once the target is gone or a time limit
 * passes. Timers and chase state are mirrored into the persistence object so a reload can resume
 * them, and the scheduler receives the rest time before the next hunt. start is expected before
 * tick: it sets lastTick and the abort threshold.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.common.ObservationUtil;
import io.github.valtetor.psychovillagers.item.MurderWeapon;
import io.github.valtetor.psychovillagers.network.stc.PsychoCapabilitySyncPacket;
import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.progress.ProgressFlag;
import io.github.valtetor.psychovillagers.server.PsychoKillerGoal;
import io.github.valtetor.psychovillagers.util.Chance;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PsychoStateMachine {
    private final Villager psychoVillager;
    private final PsychoScheduler scheduler;
    private final PsychoPersistence persistence;
    private final PsychoWitnessTracker witnessTracker;
    private final PsychoSoundEffects soundEffects;
    private final PsychoTraversal traversal;

    /**
     * Only IDLE, STALKING, CHASING and ATTACKING are used here, and isChasing treats the last two
     * as one.
     */
    private PsychoState state = PsychoState.IDLE;
    private LivingEntity target;
    private int attackCooldownTicks = 0;
    private boolean isArmed = false;
    private boolean wasGivenWeapon = false;
    private boolean firstAttackHappen = false;
    private boolean firstApproachHappen = false;
    /**
     * Both timers count ticks and are restored from persistence in the constructor; tick ends the
     * hunt at 300 chase ticks or 1200 stalking ticks.
     */
    private long chaseTime = 0;
    private long stalkingTime = 0;
    private long lastTick = 0;
    /**
     * Ticks a player target has spent watching the villager while it stalks, compared against
     * stalkingAbortThreshold.
     */
    private long stalkingObservedTime = 0;
    private int stalkingAbortThreshold = 0;
    /**
     * Squared distance, so the default 6.0 is about 2.45 blocks.
     */
    private double approachDistanceSqr = 6.0;

    public PsychoStateMachine(Villager psychoVillager,
                              PsychoScheduler scheduler,
                              PsychoPersistence persistence,
                              PsychoWitnessTracker witnessTracker,
                              PsychoSoundEffects soundEffects) {
        this.psychoVillager = psychoVillager;
        this.scheduler = scheduler;
        this.persistence = persistence;
        this.witnessTracker = witnessTracker;
        this.soundEffects = soundEffects;
        this.traversal = new PsychoTraversal(psychoVillager);

        this.chaseTime = persistence.getChaseTime();
        this.stalkingTime = persistence.getStalkingTime();
    }

    public PsychoState getState() { return state; }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) { this.target = target; }

    public void setApproachDistanceSqr(double approachDistanceSqr) { this.approachDistanceSqr = approachDistanceSqr; }

    /**
     * Setting both timers to 1 rather than 0 restarts the 300 and 1200 tick limits; tick calls
     * this when traversal reports true.
     */
    public void refreshAttackTimer() {
        this.chaseTime = 1L;
        this.stalkingTime = 1L;
    }

    /**
     * Unlike stop, this leaves the timers, the scheduler and the persisted chase state untouched.
     */
    public void clearChaseStateForDeath() {
        this.state = PsychoState.IDLE;
        this.target = null;
        this.traversal.reset();
    }

    /**
     * Only the state is restored; the target, lastTick and the threshold still come from setTarget
     * and start.
     */
    public void resumeFromCapability(boolean wasChasing) {
        this.state = wasChasing ? PsychoState.CHASING : PsychoState.STALKING;
    }

    public boolean isChasing() {
        return state == PsychoState.CHASING || state == PsychoState.ATTACKING;
    }

    public void start() {
        // A resumed chase keeps going, and any other state begins as stalking.
        if (state != PsychoState.CHASING && state != PsychoState.ATTACKING) {
            state = PsychoState.STALKING;
        }
        this.psychoVillager.m_6710_(target);
        if (target != null) {
            persistence.setChaseState(isChasing(), target);
        }
        if (this.psychoVillager.m_5803_()) {
            this.psychoVillager.m_5796_();
        }
        this.psychoVillager.m_20124_(net.minecraft.world.entity.Pose.STANDING);
        this.stalkingObservedTime = 0L;
        // nextInt(81) yields 0 to 80, so the villager tolerates being watched for 20 to 100 ticks.
        this.stalkingAbortThreshold = 20 + this.psychoVillager.m_217043_().m_188503_(81);
        // Baseline for tick's delta; without it the first delta would equal the whole game time.
        this.lastTick = this.psychoVillager.m_9236_().m_46467_();
        this.traversal.reset();
    }

    public void stop() {
        if (isChasing()) {
            soundEffects.playChaseEndSounds(target);
        }

        PsychoKillerGoal.resetPanic(psychoVillager);

        state = PsychoState.IDLE;

        // A removed player does not finish the plan, so their persisted chase state and timers
        // survive for a later resume, while a removed non-player target does finish it.
        boolean planFinished = target == null
                || target.m_21224_()
                || ((target.m_213877_() && !(target instanceof Player))
                || (chaseTime >= 300 || stalkingTime >= 1200));

        if (planFinished) {
            long restTicks = scheduler.getCooldownTicksForTarget(target);

            // Reaching either time limit counts as a failed hunt, and the configured rest time
            // replaces the per-target cooldown.
            if (chaseTime >= 300 || stalkingTime >= 1200) {
                restTicks = CommonConfig.FAILED_CHASE_REST_TIME.get();
            }

            // When tick has just set a cooldown in the same call, this overwrites it with the same
            // value, since both read the same game time.
            scheduler.setNextMurderAllowedAfterTick(psychoVillager.m_9236_().m_46467_() + restTicks);
            scheduler.rollAttackDayTime();

            persistence.resetChaseState();
            chaseTime = 0L;
            stalkingTime = 0L;
            persistence.clearChaseTimers();
        }

        // Hunt-local state is cleared whether or not the plan finished: the main hand is emptied
        // to take the weapon away and health is restored to its maximum.
        target = null;
        attackCooldownTicks = 0;
        isArmed = false;
        traversal.reset();
        psychoVillager.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        firstAttackHappen = false;
        wasGivenWeapon = false;
        firstApproachHappen = false;
        stalkingObservedTime = 0L;
        psychoVillager.m_21153_(psychoVillager.m_21233_());
    }

    public void tick() {
        if (PurgeConfig.isOver) {
            stop();
            return;
        } else if (PurgeConfig.enabled) {
            // Day time modulo 24000 gives the position in the day cycle; 23000 and above is its
            // last 1000 ticks, where the hunt is cut off.
            var dayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
            if (dayTime >= 23000) {
                stop();
                return;
            }
        }

        long currentTick = psychoVillager.m_9236_().m_46467_();
        // Using the delta rather than a fixed 1 makes ticks between calls count toward the limits.
        long tickDelta = currentTick - lastTick;
        lastTick = currentTick;

        if (isChasing()) {
            chaseTime += tickDelta;
            persistence.putChaseTime(chaseTime);

            // Chase music is refreshed once every 20 game ticks.
            if (currentTick % 20L == 0L) {
                soundEffects.updateChaseMusic(target);
            }
            // Re-persists the chase state whenever the capability has stopped showing a chase.
            psychoVillager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(cap -> {
                if (!cap.isChasing()) {
                    persistence.setChaseState(true, target);
                }
            });
        } else {
            stalkingTime += tickDelta;
            persistence.putStalkingTime(stalkingTime);

            if (target instanceof Player player && ObservationUtil.isPlayerObservingEntity(psychoVillager.m_9236_(), player, psychoVillager, 10.0)) {
                stalkingObservedTime += tickDelta;

                // One roll splits the outcome into thirds. Below 0.333 the villager backs off for
                // 100 to 700 ticks. Below 0.666 it waits 6000 plus up to just under 21000 ticks
                // and rerolls the attack time. Otherwise the chase starts at once. For a living
                // player under the time limits, stop's planFinished stays false, so the cooldown
                // set here is kept.
                if (stalkingObservedTime >= stalkingAbortThreshold) {
                    float r = ThreadLocalRandom.current().nextFloat();

                    if (r < 0.333f) {
                        long suspicionCooldown = 100 + ThreadLocalRandom.current().nextInt(601);
                        scheduler.setNextMurderAllowedAfterTick(currentTick + suspicionCooldown);
                        stop();
                    } else if (r < 0.666f) {
                        // Reschedule later
                        scheduler.setNextMurderAllowedAfterTick(currentTick + 6000L + (int)(ThreadLocalRandom.current().nextFloat() * 21000l));
                        scheduler.rollAttackDayTime();
                        stop();
                    } else {
                        startChaseAndAttack();
                    }
                    return;
                }
            }

            // While stalking, a capability still flagged as chasing is reset and resent to
            // tracking clients; the target UUID is cleared only when there is no target.
            psychoVillager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(cap -> {
                if (cap.isChasing()) {
                    cap.setChasing(false);
                    if (target == null) {
                        cap.setTargetUUID(null);
                    }
                    PsychoCapabilitySyncPacket.sendToTracking(psychoVillager, cap.isChasing(), cap.getTargetUUID());
                }
            });
        }

        psychoVillager.m_21563_().m_24960_(target, 30f, 30f);

        // Squared distance; inside approachDistanceSqr the villager is armed and switched to a
        // chase, and the start sounds play only once because of firstApproachHappen.
        double distanceToTarget = psychoVillager.m_20280_(target);
        if (distanceToTarget < approachDistanceSqr) {
            startChaseAndAttack();
        }

        // A squared distance under 4.0 means within 2 blocks; with line of sight a strike lands at
        // most once per 20 ticks through attackCooldownTicks.
        if (distanceToTarget < 4.0 && psychoVillager.m_142582_(target)) {
            if (attackCooldownTicks <= 0) {
                state = PsychoState.ATTACKING;
                psychoVillager.m_6674_(InteractionHand.MAIN_HAND);

                boolean isUsingShield = isUsingShield(target);

                // A target blocking with a shield takes 4.5 instead of 9.
                float damage = 9.0f;
                if (isUsingShield) {
                    damage *= 0.5f;
                }

                boolean attacked = target.m_6469_(psychoVillager.m_269291_().m_269333_(psychoVillager), damage);

                // Tags a target that this blow killed in its persistent data.
                if (target.m_21224_()) {
                    target.getPersistentData().m_128379_("pv_killed_by_psycho", true);
                }

                if (attacked) {
                    // Each landed hit restarts the 300-tick chase limit, so a chase fails only
                    // after 300 ticks without a hit.
                    chaseTime = 1L;

                    if (target instanceof Player player && !player.m_21224_()) {
                        // The survival flag fires on every landed hit that a player lives through.
                        PlayerProgressManager.triggerFlag(player, ProgressFlag.SURVIVED_PSYCHO_CHASE);
                    }

                    if (isUsingShield) {
                        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0f, 1.0f);
                    }

                    attackCooldownTicks = 20;

                    // On the first landed hit, a normal villager target triggers the first-attack
                    // sounds, a serial-killer villager is forced to fight back, and nearby
                    // villagers are sent to flee.
                    if (!firstAttackHappen) {
                        if (target instanceof Villager villager) {
                            if (!isSerialKiller(villager)) {
                                soundEffects.playFirstAttackSounds(target);
                            } else {
                                PsychoKillerGoal.forcePsychoAttack(villager, psychoVillager);
                            }
                        }
                        fleeFromKillTarget(psychoVillager, target);
                        firstAttackHappen = true;
                    }
                }

                // ATTACKING lasts only within this call; the state always returns to CHASING after
                // a strike.
                state = PsychoState.CHASING;
                witnessTracker.updateWitnesses();
            }
        } else {
            // The cooldown starts at 20, so pathing toward the target resumes 10 ticks after a
            // strike.
            if (attackCooldownTicks <= 10) { // too early to return to approach
                var moveSpeedAttribute = psychoVillager.m_21051_(Attributes.f_22279_);
                double moveSpeed = 0.5;
                if (moveSpeedAttribute != null) {
                    moveSpeed = moveSpeedAttribute.m_22135_();
                }

                // A chase moves at a fixed 0.85; stalking uses the movement-speed attribute, or
                // 0.5 when it is missing.
                if (isChasing() || distanceToTarget <= approachDistanceSqr) {
                    psychoVillager.m_21573_().m_5624_(target, 0.85);
                    state = PsychoState.CHASING;
                } else {
                    psychoVillager.m_21573_().m_5624_(target, moveSpeed);
                }
            }
        }

        // A true result from traversal refreshes both timers, so the time it spends moving does
        // not count toward the limits.
        if (traversal.tick(target, isChasing(), state == PsychoState.STALKING)) {
            refreshAttackTimer();
        }

        if (attackCooldownTicks > 0) attackCooldownTicks--;

        // This check also ends the hunt for a removed player, which stop's own check does not
        // count as finished.
        if (target == null || target.m_21224_() || target.m_213877_() || chaseTime >= 300 || stalkingTime >= 1200) {
            // A player who is still alive and present when the hunt ends also earns the survival
            // flag.
            if (target instanceof Player player) {
                if (!player.m_21224_() && !player.m_213877_()) {
                    PlayerProgressManager.triggerFlag(player, ProgressFlag.SURVIVED_PSYCHO_CHASE);
                }
            }
            long cooldownTicks = scheduler.getCooldownTicksForTarget(target);

            if (chaseTime >= 300 || stalkingTime >= 1200) {
                cooldownTicks = CommonConfig.FAILED_CHASE_REST_TIME.get();
            }

            scheduler.setNextMurderAllowedAfterTick(currentTick + cooldownTicks);
            scheduler.rollAttackDayTime();
            stop();
        }
    }

    /**
     * Collects villagers whose boxes meet the attacker's box grown by 8 blocks and points two
     * brain memories of each qualifying one at the attacker.
     */
    public static void fleeFromKillTarget(LivingEntity attacker, LivingEntity target) {
        List<Villager> nearbyVillagers = attacker.m_9236_().m_45976_(
                Villager.class, attacker.m_20191_().m_82400_(8.0)
        );

        for (Villager nearbyVillager : nearbyVillagers) {
            // Excludes the attacker and the target and requires line of sight to the attacker;
            // serial killers qualify only on a 50% roll or when the attacker is a player.
            if (nearbyVillager != attacker && nearbyVillager != target &&
                    (!isSerialKiller(nearbyVillager) || Chance.roll(0.5f) || attacker instanceof Player)
                    && nearbyVillager.m_142582_(attacker)) {

                // Serial killers already running a psycho goal don't flee
                if (isSerialKiller(nearbyVillager)) {
                    if (nearbyVillager.f_21345_.m_25386_().anyMatch(e ->
                            e.m_26015_() instanceof PsychoGoal)) {
                        continue;
                    }
                }

                nearbyVillager.m_6274_().m_21879_(MemoryModuleType.f_26382_, attacker);
                nearbyVillager.m_6274_().m_21879_(MemoryModuleType.f_26323_, attacker);
            }
        }
    }

    /**
     * The first call persists the chase, switches to CHASING and plays start sounds for villager
     * or player targets; later calls only rearm.
     */
    public void startChaseAndAttack() {
        if (!firstApproachHappen) {
            persistence.setChaseState(true, target);
            state = PsychoState.CHASING;

            if (target instanceof Villager || target instanceof Player) {
                soundEffects.playChaseStartSounds(target);
            }

            firstApproachHappen = true;
        }

        // A weapon is given only when the main hand is empty, so an item the villager already
        // holds is kept.
        if (psychoVillager.m_21205_().m_41619_()) {
            ItemStack itemStack = MurderWeapon.createMurderWeaponItemStack();
            psychoVillager.m_21008_(InteractionHand.MAIN_HAND, itemStack);
            wasGivenWeapon = true;
        }
    }

    /**
     * True only when either hand holds a shield and the target is using an item, so a shield that
     * is held but not raised does not count.
     */
    public boolean isUsingShield(LivingEntity target) {
        ItemStack mainHand = target.m_21205_();
        ItemStack offHand = target.m_21206_();
        boolean hasShield = mainHand.m_150930_(Items.f_42740_) || offHand.m_150930_(Items.f_42740_);
        return hasShield && target.m_6117_();
    }

    /**
     * Reads a persistent boolean tag, which reads as false when absent.
     */
    private static boolean isSerialKiller(LivingEntity villager) {
        return villager.getPersistentData().m_128471_("serial_killer");
    }
}
