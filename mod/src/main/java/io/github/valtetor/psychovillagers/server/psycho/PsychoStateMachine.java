package io.github.valtetor.psychovillagers.server.psycho;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.common.ObservationUtil;
import io.github.valtetor.psychovillagers.item.MurderWeapon;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthCopy;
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
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Core state machine for a psycho villager's stalking, chasing and attacking.
 */
public class PsychoStateMachine {

    // ── Immutable dependencies ─────────────────────────────────────────────────
    private final Villager psychoVillager;    // owning villager
    private final PsychoScheduler scheduler;  // cooldown logic (timeline)
    private final PsychoPersistence persistence;  // save/load of chase/stalk timers
    private final PsychoWitnessTracker witnessTracker;  // who witnessed the kill
    private final PsychoSoundEffects soundEffects;  // all psycho audio

    // ── Traversal sub-state machine ─────────────────────────────────────────
    private final PsychoTraversal traversal;

    // ── Runtime state ──────────────────────────────────────────────────────────
    private PsychoState state = PsychoState.IDLE;
    private LivingEntity target;          // current chase target
    private int attackCooldownTicks = 0;  // delay after attacking the target
    private boolean isArmed = false;        // has murder-weapon been given?
    private boolean wasGivenWeapon = false; // was the weapon given when the chase started?
    private boolean firstAttackHappen = false;  // has the first (noteworthy) attack been done?
    private boolean firstApproachHappen = false;  // has the first approach been done?
    private long chaseTime = 0L;    // accumulated chase ticks
    private long stalkingTime = 0L;     // accumulated stalking ticks
    private long lastTick = 0L;     // last game tick for delta calculation
    private long stalkingObservedTime = 0L; // accumulated observation ticks during stalking
    private int stalkingAbortThreshold = 0; // observation threshold for non-targets during stalking (20-100)
    private double approachDistanceSqr = 6.0; // squared distance threshold to trigger chase
    
    /**
     * Number of ticks the targeted player has to observe the psycho during stalking
     * before it reacts.
     */
    private static final int TARGET_OBSERVED_THRESHOLD = 10;

    /**
     * Viewing angle (in degrees) used when checking whether the targeted player can see
     * the psycho during stalking.
     */
    private static final double TARGET_OBSERVE_ANGLE = 90.0;

    /**
     * Constant chase speed used by Labyrinth-Copy psychos.
     */
    private static final double LABYRINTH_COPY_SPEED = 0.675;

    // ── Construction ────────────────────────────────────────────────────────────
    public PsychoStateMachine(Villager psychoVillager, PsychoScheduler scheduler, PsychoPersistence persistence,
                              PsychoWitnessTracker witnessTracker, PsychoSoundEffects soundEffects) {
        this.psychoVillager = psychoVillager;
        this.scheduler = scheduler;
        this.persistence = persistence;
        this.witnessTracker = witnessTracker;
        this.soundEffects = soundEffects;
        this.traversal = new PsychoTraversal(psychoVillager);
        // Restore previously-saved timers so chase/stalk progress continues
        this.chaseTime = persistence.getChaseTime();
        this.stalkingTime = persistence.getStalkingTime();
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public PsychoState getState() {
        return state;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setApproachDistanceSqr(double approachDistanceSqr) {
        this.approachDistanceSqr = approachDistanceSqr;
    }

    public void refreshAttackTimer() {
        // Both timers go back to 1 rather than 0, restarting the 300-tick chase and 1200-tick
        // stalk limits.
        this.chaseTime = 1L;
        this.stalkingTime = 1L;
    }

    /**
     * Reset internal chase/path state for death while keeping death-rolled traits.
     */
    public void clearChaseStateForDeath() {
        state = PsychoState.IDLE;
        target = null;
        traversal.reset();
    }

    /**
     * Resume chasing/ stalking based on the capability state after reload.
     */
    public void resumeFromCapability(boolean wasChasing) {
        // Only the state is restored here. target and lastTick are not touched.
        if (wasChasing) {
            state = PsychoState.CHASING;
        } else {
            state = PsychoState.STALKING;
        }
    }

    // ── Forced start ────────────────────────────────────────────────────────────

    /**
     * Force the murder-chase to start immediately.
     * Clears the chase/stalk timers first so the villager starts fresh.
     * If {@code chase} is {@code true} the villager jumps straight to chasing
     * (weapon + sounds); otherwise it starts stalking first.
     *
     * @param chase start chasing immediately, or stalk first
     */
    public void forceStart(boolean chase) {
        // Clear any leftover chase/stalk timers
        chaseTime = 0L;
        stalkingTime = 0L;
        // Persisted timers are also cleared, so a reload does not restore the old progress.
        persistence.clearChaseTimers();

        if (chase) {
            // Clearing this makes startChaseAndAttack() set CHASING and play the start sounds.
            firstApproachHappen = false;
            startChaseAndAttack();
        } else {
            state = PsychoState.STALKING;
            firstApproachHappen = false;
            start();
        }
    }

    // ── Convenience state queries ─────────────────────────────────────────────

    /**
     * @return true if actively chasing or attacking the target.
     */
    public boolean isChasing() {
        return state == PsychoState.CHASING || state == PsychoState.ATTACKING;
    }

    /**
     * @return true if actively stalking the target.
     */
    public boolean isStalking() {
        return state == PsychoState.STALKING;
    }

    /**
     * @return true if actively engaged in murder (stalking or chasing).
     */
    public boolean isHunting() {
        return isStalking() || isChasing();
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    /**
     * Starts stalking (unless already chasing) and begins tracking the target.
     */
    public void start() {
        // A psycho already chasing or attacking keeps that state. start() never downgrades to
        // stalking.
        if (state != PsychoState.CHASING && state != PsychoState.ATTACKING) {
            state = PsychoState.STALKING;
        }
        psychoVillager.m_6710_(target);

        // Store the current chase state and target
        if (target != null) {
            // Chase state is persisted only when a target is set.
            persistence.setChaseState(isChasing(), target);
        }

        if (psychoVillager.m_5803_()) psychoVillager.m_5796_();
        psychoVillager.m_20124_(Pose.STANDING);

        stalkingObservedTime = 0L;
        // The threshold is rerolled on every start(), together with the observed-time reset above.
        stalkingAbortThreshold = 20 + psychoVillager.m_217043_().m_188503_(81); // 20-100 ticks

        lastTick = psychoVillager.m_9236_().m_46467_();
        traversal.reset();

        if (state == PsychoState.STALKING) {
            soundEffects.startRisingTension(target);
        }
    }

    /**
     * Ends the chase/stalk and clears all runtime state but leaves the villager in the world.
     */
    public void stop() {
        // Stop chase music if it was playing
        if (isChasing()) {
            // This must run before the state is reset, because isChasing() reads the state.
            soundEffects.playChaseEndSounds(target);
        }
        
        // Only register the rising tension stop if we were still in stalking phase.
        if (state == PsychoState.STALKING) {
            // The state is still STALKING here, so this check must precede the IDLE assignment.
            soundEffects.stopRisingTension(target);
        }

        state = PsychoState.IDLE;

        // Reset panic state when stopping chase. This stops the running killer goal, which comes
        // back into stop(); the state is IDLE by then, so no end sounds are sent twice.
        PsychoKillerGoal.resetPanic(psychoVillager);

        // Only set a cooldown if the chase/stalk plan is truly finished:
        // target is dead/gone, or one of the active timers expired.
        // Otherwise the timers are kept so the plan can continue later.
        // Without a target (the goal's own stop after the plan ended, or a cleared chase) the
        // cooldown already set stands.
        boolean planFinished = target != null
                               && (target.m_21224_() || (target.m_213877_() && !(target instanceof Player)))
                               || chaseTime >= 300L
                               || stalkingTime >= 1200L;

        if (planFinished) {
            // Choose cooldown based on how the chase ended:
            // failed chase/stalk → failed-chase rest, normal cooldown otherwise.
            long restTicks = scheduler.getCooldownTicksForTarget(target);
            // A timeout on either timer overrides the per-target cooldown with the failed-chase
            // rest.
            if (chaseTime >= 300L || stalkingTime >= 1200L) {
                restTicks = scheduler.getFailedChaseRestTicks();
            }
            scheduler.setNextMurderAllowedAfterTick(psychoVillager.m_9236_().m_46467_() + restTicks);
            scheduler.rollAttackDayTime();
            persistence.resetChaseState();
            chaseTime = 0L;
            stalkingTime = 0L;
            persistence.clearChaseTimers();
        }

        target = null;
        attackCooldownTicks = 0;
        isArmed = false;
        traversal.reset();
        // This empties the main hand even if the item was not the given weapon.
        psychoVillager.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        firstAttackHappen = false;
        wasGivenWeapon = false;
        firstApproachHappen = false;
        stalkingObservedTime = 0L;

        psychoVillager.m_21153_(psychoVillager.m_21233_());
    }

    // ── Observation helpers ──────────────────────────────────────────────────

    /**
     * Checks whether the targeted player or any other nearby player is observing
     * this psycho during the stalking phase.
     *
     * @return the first observing player, or {@code null} if none.
     */
    private Player findObservingPlayer() {
        // Check the targeted player first (fast path for the common case)
        if (target instanceof Player targetPlayer) {
            if (ObservationUtil.isPlayerObservingEntity(psychoVillager.m_9236_(), targetPlayer, psychoVillager,
                    10.0, TARGET_OBSERVE_ANGLE)) {
                return targetPlayer;
            }
        }

        // Check all other nearby players within 10 blocks
        for (Player player : psychoVillager.m_9236_().m_45976_(
                Player.class, psychoVillager.m_20191_().m_82400_(10.0))) {
            // The target was already checked with the wider angle above.
            if (player == target) continue;
            // Other players use the overload without the 90-degree angle.
            if (ObservationUtil.isPlayerObservingEntity(psychoVillager.m_9236_(), player, psychoVillager, 10.0)) {
                return player;
            }
        }

        return null;
    }

    // ── Tick ─────────────────────────────────────────────────────────────────

    public void tick() {
        boolean labyrinthCopy = LabyrinthCopy.isCopy(psychoVillager);

        // If the purge is over, all psychos reset
        // Labyrinth-Copy psychos are exempt
        if (!labyrinthCopy) {
            if (PurgeConfig.isOver) {
                stop();
                return;
            }

            // Stop all psychos from day time 23000 on while the purge is enabled
            if (PurgeConfig.enabled) {
                // A day-time value of 47500 gives 23500, which stops the psycho.
                long dayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
                if (dayTime >= 23000L) {
                    stop();
                    return;
                }
            }
        }

        // ── Tick timers ──
        long currentTick = psychoVillager.m_9236_().m_46467_();
        // lastTick is set in start(). The delta, and so both timers, count from that tick.
        long tickDelta = currentTick - lastTick;
        lastTick = currentTick;

        if (isChasing()) {
            chaseTime += tickDelta;
            persistence.putChaseTime(chaseTime);

            // ── Dynamic chase music updates (every second) ──
            if (currentTick % 20L == 0L) {
                soundEffects.updateChaseMusic(target);
            }

            // The capability is re-marked as chasing every tick it reads false, so an external
            // clear is undone.
            psychoVillager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(cap -> {
                if (!cap.isChasing()) {
                    persistence.setChaseState(true, target);
                }
            });
        } else {
            stalkingTime += tickDelta;
            persistence.putStalkingTime(stalkingTime);
            Player observingPlayer = findObservingPlayer();
            
            if (observingPlayer != null) {
                // If player is sneaking, stop accumulating observation time
                if (observingPlayer.m_6144_()) {
                    // Sneaking resets the accumulated observation to zero rather than pausing it.
                    // The full threshold must build up again afterwards.
                    stalkingObservedTime = 0L;
                    // Player is sneaking and observing — psycho does not care
                } else {
                    boolean isTargetObserver = observingPlayer == target;
                    // The target reacts after 10 observed ticks. Other players use the 20 to 100
                    // tick threshold rolled in start().
                    int threshold = isTargetObserver ? TARGET_OBSERVED_THRESHOLD : stalkingAbortThreshold;

                    stalkingObservedTime += tickDelta;
                    if (stalkingObservedTime >= threshold) {
                        float r = java.util.concurrent.ThreadLocalRandom.current().nextFloat();
                        
                        if (isTargetObserver) {
                            // Target observed: 80% chase, 10% cooldown (100-700), 10% long cooldown (600-12000)
                            if (r < 0.80f) {
                                startChaseAndAttack();
                            } else if (r < 0.90f) {
                                // Gives 100 to 700 ticks. This branch does not reroll the attack
                                // day time, unlike the long cooldown.
                                long suspicionCooldown = 100 + ThreadLocalRandom.current().nextInt(601);
                                scheduler.setNextMurderAllowedAfterTick(currentTick + suspicionCooldown);
                                // stop() applies its own cooldown only when its plan-finished test
                                // holds. While stalking with both timers under their limits it
                                // does not, so the suspicion cooldown set above stands and the
                                // timers are kept.
                                stop();
                            } else {
                                scheduler.setNextMurderAllowedAfterTick(
                                        currentTick + 600 + ThreadLocalRandom.current().nextInt(11401));
                                scheduler.rollAttackDayTime();
                                stop();
                            }
                        } else {
                            // Non-target observed: 33% cooldown, 33% mid cooldown, 34% chase
                            if (r < 0.333f) {
                                long suspicionCooldown = 100 + ThreadLocalRandom.current().nextInt(601);
                                scheduler.setNextMurderAllowedAfterTick(currentTick + suspicionCooldown);
                                stop();
                            } else if (r < 0.666f) {
                                scheduler.setNextMurderAllowedAfterTick(
                                        currentTick + 600 + ThreadLocalRandom.current().nextInt(23401));
                                scheduler.rollAttackDayTime();
                                stop();
                            } else {
                                startChaseAndAttack();
                            }
                        }
                        // Returning skips the look, move, attack and stop checks for this tick. By
                        // now the state is CHASING, or IDLE after stop().
                        return;
                    }
                }
            }

            // While stalking, clear the chasing flag (without resetting
            // the timer, so the psycho resumes from where it left off).
            psychoVillager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(cap -> {
                // Only a transition from chasing sends a sync packet, so stalking ticks do not
                // resend it.
                if (cap.isChasing()) {
                    cap.setChasing(false);
                    // If target has gone away, clear the stored UUID so it doesn't persist
                    if (target == null) {
                        cap.setTargetUUID(null);
                    }
                    PsychoCapabilitySyncPacket.sendToTracking(
                            psychoVillager, cap.isChasing(), cap.getTargetUUID());
                }
            });
        }

        // ── Look at target ──
        psychoVillager.m_21563_().m_24960_(target, 30.0F, 30.0F);

        double distanceToTarget = psychoVillager.m_20280_(target);

        // ── Start approach when close enough ──
        if (distanceToTarget < approachDistanceSqr) {
            // This runs on every tick inside range. Sounds and capability updates only happen on
            // the first call. Later calls only re-arm an empty hand.
            startChaseAndAttack();
        }

        // 4.0 is on the same squared scale as approachDistanceSqr. An attack also needs the
        // m_142582_ check to pass, and otherwise movement is considered instead.
        if (distanceToTarget < 4.0D && psychoVillager.m_142582_(target)) {
            // ── Attack ──
            if (attackCooldownTicks <= 0) {
                state = PsychoState.ATTACKING;
                psychoVillager.m_6674_(InteractionHand.MAIN_HAND);

                boolean isUsingShield = isUsingShield(target);

                float damage = 9.0F;
                if (isUsingShield) damage = damage * 0.5f;

                // With a shield and a multiplier of 2.0, damage is 9 * 0.5 * 2.0 = 9.0.
                damage = damage * CommonConfig.PSYCHO_DAMAGE_MULTIPLIER.get().floatValue();

                // The target is captured before the damage call, because the call can clear the
                // field. The null check below relies on this copy.
                LivingEntity victim = target;
                boolean attacked = victim.m_6469_(psychoVillager.m_269291_().m_269333_(psychoVillager), damage);

                // Record villager mob-kills from psycho attacks for elimination progress
                if (attacked && victim.m_6084_() && victim instanceof Villager
                        && !isSerialKiller(victim)) {
                    PsychoAttackData.record((Villager) victim, psychoVillager);
                }
                
                // The target was cleared during the attack
                if (target == null) {
                    // Fall back to chasing
                    state = PsychoState.CHASING;
                    return;
                }
                
                if (victim.m_21224_()) {
                    victim.getPersistentData().m_128379_("pv_killed_by_psycho", true);
                }

                if (attacked) {
                    // A hit that lands restarts the 300-tick chase limit, so a psycho that keeps
                    // landing hits keeps the chase going.
                    this.chaseTime = 1;

                    // This flag is triggered on every landed hit the player survives, not once per
                    // chase.
                    if (target instanceof Player player && !player.m_21224_()) {
                        PlayerProgressManager.triggerFlag(player, ProgressFlag.SURVIVED_PSYCHO_CHASE);
                    }
                    if (isUsingShield) {
                        target.m_9236_().m_5594_(
                                null,
                                target.m_20183_(),
                                SoundEvents.f_12346_,
                                SoundSource.PLAYERS,
                                1.0f,
                                1.0f
                        );
                    }
                    // This is decremented at the end of each tick. Movement resumes once it
                    // reaches 10 or less, so roughly the first half of the cooldown has no
                    // pathing.
                    attackCooldownTicks = 20;

                    if (!firstAttackHappen) {
                        // A serial-killer villager hit first fights back instead of triggering
                        // first-attack sounds. Non-villager targets get neither.
                        if (target instanceof Villager targetVillager) {
                            if (!isSerialKiller(targetVillager)) {
                                soundEffects.playFirstAttackSounds(target);
                            } else {
                                PsychoKillerGoal.forcePsychoAttack(targetVillager, psychoVillager);
                            }
                        }

                        // Nearby villagers are only alarmed on the first landed hit of a chase.
                        fleeFromKillTarget(psychoVillager, target);

                        firstAttackHappen = true;
                    }
                }
                
                // After attacking, go back to chasing (not staying in ATTACKING)
                state = PsychoState.CHASING;

                // Update witnesses after an attack
                witnessTracker.updateWitnesses();
            }
        } else if (attackCooldownTicks <= 10) {
            // Move toward target — use the villager's actual move speed attribute
            // Skipped early in the attack cooldown so the attack animation plays fully
            AttributeInstance moveSpeedAttribute = psychoVillager.m_21051_(Attributes.f_22279_);
            double moveSpeed = 0.5; // fallback
            if (moveSpeedAttribute != null) {
                moveSpeed = moveSpeedAttribute.m_22135_();
            }
            // Chase at a fixed speed; Labyrinth-Copy psychos use their own speed
            if (isChasing() || distanceToTarget <= approachDistanceSqr) {
                // Chasing ignores the move-speed attribute. moveSpeed is only used while stalking
                // outside approach range.
                psychoVillager.m_21573_().m_5624_(target, labyrinthCopy ? LABYRINTH_COPY_SPEED : 0.85);
                state = PsychoState.CHASING;
            } else {
                psychoVillager.m_21573_().m_5624_(target, moveSpeed);
            }
        }

        // A true result restarts both the chase and stalk limits.
        if (traversal.tick(target, isChasing(), state == PsychoState.STALKING)) {
            refreshAttackTimer();
        }


        if (attackCooldownTicks > 0) {
            attackCooldownTicks--;
        }

        // Grace period: if chase is about to expire but the target is still
        // within engage range and the psycho has line-of-sight, push chaseTime
        // back so the pursuit doesn't end mid-fight.
        if (chaseTime >= 300L
                && target != null
                && !target.m_21224_()
                && !target.m_213877_()
                && psychoVillager.m_20280_(target) <= 25.0D
                && psychoVillager.m_142582_(target)) {
            // Setting chaseTime back to 280 leaves 20 ticks before the 300 limit. This runs again
            // on every tick the conditions hold, so a chase never times out while the target stays
            // close and passes the m_142582_ check. 25.0 is on the same squared scale as
            // approachDistanceSqr.
            chaseTime = 280L;
        }

        // Stop conditions (skip for Labyrinth-Copy psychos — they chase forever)
        if (!labyrinthCopy) {
            if (target == null || target.m_21224_() || target.m_213877_() || chaseTime >= 300L || stalkingTime >= 1200L) {
                // Trigger murder-chase-survival if the target is still alive
                if (target instanceof Player player
                        && !player.m_21224_() && !player.m_213877_()) {
                    PlayerProgressManager.triggerFlag(player, ProgressFlag.SURVIVED_PSYCHO_CHASE);
                }
                // Choose cooldown based on chase/stalk failure:
                // timeout → failed-chase rest, other → normal cooldown
                long cooldownTicks = scheduler.getCooldownTicksForTarget(target);
                if (chaseTime >= 300L || stalkingTime >= 1200L) {
                    cooldownTicks = scheduler.getFailedChaseRestTicks();
                }
                scheduler.setNextMurderAllowedAfterTick(currentTick + cooldownTicks);
                scheduler.rollAttackDayTime();
                // stop() recomputes its own plan-finished test. When that holds, it sets the
                // cooldown from the same tick again and rerolls the day time. When it does not,
                // for example a Player target passing m_213877_, the timers are kept.
                stop();
            }
        }
    }

    // ── Static helpers ───────────────────────────────────────────────────────

    /**
     * After the psycho attacks its target, nearby villagers within 8 blocks that can
     * see the attacker become afraid of it. Serial killers only react with a 50 %
     * chance (always if the attacker is a player) and not if they run a psycho goal.
     */
    public static void fleeFromKillTarget(LivingEntity attacker, LivingEntity target) {
        List<Villager> nearbyVillagers = attacker.m_9236_().m_45976_(
                Villager.class,
                attacker.m_20191_().m_82400_(8.0)
        );

        for (Villager nearbyVillager : nearbyVillagers) {
            // The attacker and its target never get the panic memories.
            if (nearbyVillager == attacker || nearbyVillager == target) continue;
            // The 50% roll is made only for serial killers, because of short-circuit evaluation. A
            // Player attacker skips it entirely.
            if (isSerialKiller(nearbyVillager) && !Chance.roll(0.5f) && !(attacker instanceof Player)) continue;
            if (!nearbyVillager.m_142582_(attacker)) continue;

            // Serial killers that are psychos themselves do not panic
            if (isSerialKiller(nearbyVillager)) {
                // The check passes if any entry from m_25386_ wraps a PsychoGoal.
                if (nearbyVillager.f_21345_.m_25386_()
                        .anyMatch(e -> e.m_26015_() instanceof PsychoGoal)) {
                    continue;
                }
            }

            // Panic and flee from the attacker
            nearbyVillager.m_6274_().m_21879_(MemoryModuleType.f_26382_, attacker);
            nearbyVillager.m_6274_().m_21879_(MemoryModuleType.f_26323_, attacker);
        }
    }

    // ── Internal: approach logic ─────────────────────────────────────────────

    /**
     * Switches to chasing on the first approach and arms the psycho if its hand is empty.
     */
    public void startChaseAndAttack() {
        // This gates the once-per-chase work. stop() and forceStart() clear the flag so the next
        // chase plays start sounds again.
        if (!firstApproachHappen) {
            persistence.setChaseState(true, target);
            state = PsychoState.CHASING;

            if (target instanceof Villager || target instanceof Player) {
                soundEffects.playChaseStartSounds(target);
            }
            
            // Stop rising tension sound when chase begins
            soundEffects.stopRisingTension(target);

            firstApproachHappen = true;
        }

        // Give weapon if missing
        if (psychoVillager.m_21205_().m_41619_()) {
            ItemStack itemStack = MurderWeapon.createMurderWeaponItemStack();
            psychoVillager.m_21008_(InteractionHand.MAIN_HAND, itemStack);
            wasGivenWeapon = true;
        }
    }

    // ── Utility ──────────────────────────────────────────────────────────────

    public boolean isUsingShield(LivingEntity target) {
        ItemStack mainHand = target.m_21205_();
        ItemStack offHand = target.m_21206_();
        // Holding the item is not enough; m_6117_ must also hold for the target.
        return (mainHand.m_150930_(Items.f_42740_) || offHand.m_150930_(Items.f_42740_)) && target.m_6117_();
    }

    private static boolean isSerialKiller(LivingEntity villager) {
        return villager.getPersistentData().m_128471_("serial_killer");
    }
}
