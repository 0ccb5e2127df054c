/*
 * Drives a serial-killer villager through a nightly lurking routine: roaming, walking to a spot
 * beside a window block, then staring at it for a while before roaming again. m_8036_ decides
 * whether to begin. It checks serial-killer status, that the killer goal is not running, the
 * murder timer, night or a pending pre-attack window, player distance, and a once-per-day random
 * roll stored in the villager's persistent data. m_8045_ re-checks most of these and clears that
 * stored flag when threats appear. m_8056_ resets the per-run state, m_8037_ dispatches to the
 * handler for the current phase, and m_8041_ clears targets. A static debug entry point forces
 * lurking on every serial killer for one day.
 */
package io.github.valtetor.psychovillagers.server;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoGoal;
import io.github.valtetor.psychovillagers.server.psycho.PsychoPersistence;
import io.github.valtetor.psychovillagers.util.Chance;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * Per-run navigation state lives in instance fields, while the daily roll and active flag live in
 * persistent data so they outlive this goal instance.
 */
public class PsychoLurkingGoal extends Goal implements PsychoGoal {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Chance that the first qualifying check of a new day marks the villager active; with debug
     * config every day is active.
     */
    private static final float LURK_CHANCE_PER_NIGHT = CommonConfig.DEBUG ? 1.0f : 0.25f;
    private static final double PLAYER_MIN_DISTANCE = 8.0;
    /**
     * Squared so it can be compared with m_20280_ results directly, which the log line undoes with
     * Math.sqrt; 8 blocks gives 64.
     */
    private static final double PLAYER_MIN_DISTANCE_SQR = PLAYER_MIN_DISTANCE * PLAYER_MIN_DISTANCE;
    private static final double MONSTER_MIN_DISTANCE = 6.0;
    /**
     * 6 blocks squared is 36, used only in m_8045_ against monsters found within a 32-block box.
     */
    private static final double MONSTER_MIN_DISTANCE_SQR = MONSTER_MIN_DISTANCE * MONSTER_MIN_DISTANCE;
    private static final double PLAYER_SEARCH_RANGE = 128.0;
    /**
     * Horizontal reach of the window scan; with the 7-block vertical band in findWindowNearby a
     * scan covers 65 × 65 × 7 = 29,575 positions.
     */
    private static final int WINDOW_SEARCH_RADIUS = 32;
    /**
     * startStaring adds a random value drawn with bound MAX - MIN + 1 = 101 to this minimum.
     */
    private static final int MIN_STARE_TICKS = 200;
    private static final int MAX_STARE_TICKS = 300;
    private static final double ROAM_SPEED = 0.4;
    private static final double APPROACH_SPEED = 0.5;

    /**
     * The day index of the last roll and whether lurking is active for that day; written by
     * m_8036_ and debugRun, cleared by cancelForTheNight.
     */
    private static final String LURK_ROLL_DAY_KEY = "pv_lurk_roll_day";
    private static final String LURK_ACTIVE_KEY = "pv_lurk_active";

    /**
     * Block types accepted by isWindowBlock; membership alone is not enough, the block also needs
     * a solid neighbour.
     */
    private static final Set<Block> WINDOW_BLOCKS = Set.of(
            Blocks.f_50058_, Blocks.f_50185_,
            Blocks.f_152498_, Blocks.f_50147_, Blocks.f_50148_, Blocks.f_50202_, Blocks.f_50203_, Blocks.f_50204_,
            Blocks.f_50205_, Blocks.f_50206_, Blocks.f_50207_, Blocks.f_50208_, Blocks.f_50209_, Blocks.f_50210_,
            Blocks.f_50211_, Blocks.f_50212_, Blocks.f_50213_, Blocks.f_50214_, Blocks.f_50215_, Blocks.f_50303_,
            Blocks.f_50304_, Blocks.f_50305_, Blocks.f_50306_, Blocks.f_50307_, Blocks.f_50361_, Blocks.f_50362_,
            Blocks.f_50363_, Blocks.f_50364_, Blocks.f_50365_, Blocks.f_50366_, Blocks.f_50367_, Blocks.f_50368_,
            Blocks.f_50369_, Blocks.f_50370_, Blocks.f_50371_
    );

    /**
     * Phases cycle ROAMING, APPROACHING_WINDOW, STARING and back to ROAMING; any failure in the
     * middle phases drops straight back to ROAMING.
     */
    private enum LurkPhase {
        ROAMING,
        APPROACHING_WINDOW,
        STARING
    }

    private final Villager psychoVillager;
    /**
     * Can be null when neither the constructor argument nor the lookup yields one;
     * canLurkBeforeAttack and getNextMurderAllowedAfterTick handle that case.
     */
    private final PsychoKillerGoal killerGoal;
    private LurkPhase phase = LurkPhase.ROAMING;
    /**
     * Stares planned for this run, drawn in m_8056_; reaching it clears the daily active flag.
     */
    private int maxStares;
    private int staresDone;
    private int stareTicksRemaining;
    /**
     * Window being approached or stared at, and the block beside it to stand on; both are null
     * while roaming.
     */
    private BlockPos stareWindow;
    private BlockPos standTarget;
    /**
     * Set once the path request is made, so later ticks can tell a finished path from one not yet
     * requested.
     */
    private boolean navigationStarted;
    /**
     * Countdowns decremented on roaming ticks; the window scan reruns every 50 ticks and the
     * wander target is refreshed after 60 plus m_188503_(80) ticks.
     */
    private int windowSearchCooldown;
    private int wanderCooldown;

    public PsychoLurkingGoal(Villager psychoVillager, PsychoKillerGoal killerGoal) {
        this.psychoVillager = psychoVillager;
        // Falls back to looking up the villager's killer goal when none is passed in.
        this.killerGoal = killerGoal != null ? killerGoal : PsychoKillerGoal.getKillerMurderGoal(psychoVillager);
        // Claims movement and look control so other goals needing these flags cannot run alongside
        // it.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (psychoVillager.m_9236_().f_46443_)
            return false;

        // Debug forcing lasts until the game time set by debugRun and bypasses the murder-timer,
        // player-distance and random-roll checks.
        boolean debugForced = isDebugForced(psychoVillager);

        if (!isSerialKiller(psychoVillager)) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} is not a serial killer", psychoVillager.m_7755_().getString());
            return false;
        }
        if (isKillerGoalRunning()) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} killer goal is running", psychoVillager.m_7755_().getString());
            return false;
        }

        // A scheduled night attack less than 1200 ticks away lets the villager lurk even past the
        // murder time or outside the night window.
        boolean lurkingBeforeAttack = canLurkBeforeAttack();

        long currentTick = psychoVillager.m_9236_().m_46467_();
        long murderAllowedAfterTick = getNextMurderAllowedAfterTick();
        // Once the current tick reaches the murder-allowed tick, lurking is refused unless forced
        // or in the pre-attack window.
        if (!debugForced && currentTick >= murderAllowedAfterTick && !lurkingBeforeAttack) {
            // The modulo check limits this log to ticks divisible by 60, so it prints at most once
            // every 60 ticks.
            if (CommonConfig.DEBUG_LOG && psychoVillager.m_9236_().m_46467_() % 60 == 0)
                LOGGER.debug("[PsychoLurkingGoal] {} murder time reached without pre-attack lurking", psychoVillager.m_7755_().getString());
            return false;
        }

        if (lurkingBeforeAttack && CommonConfig.DEBUG_LOG && psychoVillager.m_9236_().m_46467_() % 60 == 0)
            LOGGER.debug("[PsychoLurkingGoal] {} allowed lurking before attack", psychoVillager.m_7755_().getString());

        if (!isNight() && !lurkingBeforeAttack) {
            if (CommonConfig.DEBUG_LOG) {
                long dayTime = psychoVillager.m_9236_().m_46468_() % 24000;
                if (psychoVillager.m_9236_().m_46467_() % 60 == 0)
                    LOGGER.debug("[PsychoLurkingGoal] {} not night (dayTime {})", psychoVillager.m_7755_().getString(), dayTime);
            }
            return false;
        }

        // Outside debug mode a player must be within range, and a nearest player closer than 8
        // blocks who also passes m_142582_ blocks the start, so lurking only begins with players
        // at a distance.
        if (!CommonConfig.DEBUG && !debugForced) {
            Player nearestPlayer = findNearestPlayer();
            if (nearestPlayer == null) {
                if (CommonConfig.DEBUG_LOG && psychoVillager.m_9236_().m_46467_() % 60 == 0)
                    LOGGER.debug("[PsychoLurkingGoal] {} no player in range ({})", psychoVillager.m_7755_().getString(), PLAYER_SEARCH_RANGE);
                return false;
            }
            if (psychoVillager.m_20280_(nearestPlayer) < PLAYER_MIN_DISTANCE_SQR && psychoVillager.m_142582_(nearestPlayer)) {
                if (CommonConfig.DEBUG_LOG)
                    LOGGER.debug("[PsychoLurkingGoal] {} player too close (dist {} < {})", psychoVillager.m_7755_().getString(), String.format("%.2f", Math.sqrt(psychoVillager.m_20280_(nearestPlayer))), PLAYER_MIN_DISTANCE);
                return false;
            }
        }

        CompoundTag data = psychoVillager.getPersistentData();
        // Day index from total game time, e.g. tick 50,000 gives day 2.
        long currentDay = currentTick / 24000L;
        if (debugForced) {
            data.m_128356_(LURK_ROLL_DAY_KEY, currentDay);
            data.m_128379_(LURK_ACTIVE_KEY, true);
        } else if (!data.m_128425_(LURK_ROLL_DAY_KEY, 4) || data.m_128454_(LURK_ROLL_DAY_KEY) != currentDay) {
            // Pre-attack lurking makes the roll succeed regardless of the random draw.
            boolean active = psychoVillager.m_217043_().m_188501_() < LURK_CHANCE_PER_NIGHT || lurkingBeforeAttack;
            data.m_128356_(LURK_ROLL_DAY_KEY, currentDay);
            data.m_128379_(LURK_ACTIVE_KEY, active);
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} lurk roll for night {}: active = {}", psychoVillager.m_7755_().getString(), currentDay, active);
        }

        // Read back from data so a flag cleared earlier today by cancelForTheNight keeps the goal
        // off until the next day's roll, unless pre-attack lurking applies.
        boolean active = data.m_128471_(LURK_ACTIVE_KEY) || lurkingBeforeAttack;
        if (!active && CommonConfig.DEBUG_LOG) {
        }

        if (CommonConfig.DEBUG_LOG  && psychoVillager.m_9236_().m_46467_() % 60 == 0)
            LOGGER.debug("[PsychoLurkingGoal] {} lurking before before choosing target", psychoVillager.m_7755_().getString());

        return active;
    }

    private boolean canLurkBeforeAttack() {
        if (killerGoal == null)
            return false;
        if (killerGoal.scheduler.isWillAttackAtNight()) {

            // Time within the current day, 0 to 23999, on the same scale as the scheduled attack
            // time.
            long dayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
            long ticksUntilAttack = killerGoal.scheduler.getNightAttackTime() - dayTime;
            // Pre-attack lurking is only allowed in the 1200 ticks before the scheduled attack.
            // With the attack at 14000, day time 13000 gives 1000 and qualifies, 12700 gives 1300
            // and does not, and once the attack time has passed the difference is negative and
            // fails.
            return ticksUntilAttack >= 0 && ticksUntilAttack < 1200;
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        boolean debugForced = isDebugForced(psychoVillager);
        // Checks run in order and the first failing one stops the goal; only the attacked,
        // player-too-close and monster checks also clear the active flag, which blocks a restart
        // that day unless pre-attack lurking applies.
        if (psychoVillager.m_21224_() || !psychoVillager.m_6084_()) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} dead or dying, stopping", psychoVillager.m_7755_().getString());
            return false;
        }

        boolean lurkingBeforeAttack = canLurkBeforeAttack();

        if (!isNight() && !lurkingBeforeAttack) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} day started and no pre-attack lurking is active, stopping", psychoVillager.m_7755_().getString());
            return false;
        }
        if (isKillerGoalRunning()) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} killer goal started, stopping", psychoVillager.m_7755_().getString());
            return false;
        }

        long currentTick = psychoVillager.m_9236_().m_46467_();
        if (!debugForced && currentTick >= getNextMurderAllowedAfterTick() && !lurkingBeforeAttack) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} murder time reached without pre-attack lurking, stopping", psychoVillager.m_7755_().getString());
            return false;
        }

        // tickStaring clears this flag after the last stare, so the goal stops on the following
        // check.
        if (!psychoVillager.getPersistentData().m_128471_(LURK_ACTIVE_KEY) && !lurkingBeforeAttack) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} lurk flag cleared, stopping", psychoVillager.m_7755_().getString());
            return false;
        }

        // Being hurt ends lurking for the whole day, not just this run.
        if (wasAttackedRecently()) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} attacked recently, cancelling", psychoVillager.m_7755_().getString());
            cancelForTheNight();
            return false;
        }

        // A player still in range but far away lets it continue; one who comes within 8 blocks and
        // passes m_142582_ ends the day's lurking.
        if (!CommonConfig.DEBUG && !debugForced) {
            Player nearestPlayer = findNearestPlayer();
            if (nearestPlayer == null) {
                if (CommonConfig.DEBUG_LOG)
                    LOGGER.debug("[PsychoLurkingGoal] {} no player in range during continue, stopping", psychoVillager.m_7755_().getString());
                return false;
            }
            if (psychoVillager.m_20280_(nearestPlayer) < PLAYER_MIN_DISTANCE_SQR && psychoVillager.m_142582_(nearestPlayer)) {
                if (CommonConfig.DEBUG_LOG)
                    LOGGER.debug("[PsychoLurkingGoal] {} player got too close during continue, stopping", psychoVillager.m_7755_().getString());
                cancelForTheNight();
                return false;
            }
        }

        // Only forced runs skip this; debug config alone still checks monsters, searching a
        // 32-block box with a 6-block trigger.
        if (!debugForced) {
            Monster nearestMonster = findNearestMonster();
            if (nearestMonster != null && psychoVillager.m_20280_(nearestMonster) < MONSTER_MIN_DISTANCE_SQR) {
                if (CommonConfig.DEBUG_LOG)
                    LOGGER.debug("[PsychoLurkingGoal] {} monster too close during continue, stopping", psychoVillager.m_7755_().getString());
                cancelForTheNight();
                return false;
            }
        }

        return true;
    }

    @Override
    public void m_8056_() {
        if (CommonConfig.DEBUG_LOG)
            LOGGER.debug("[PsychoLurkingGoal] {} starting lurk (maxStares {})", psychoVillager.m_7755_().getString(), 1 + psychoVillager.m_217043_().m_188503_(6));
        // Calls m_5796_ when m_5803_ reports true, and forces the STANDING pose before any
        // pathing.
        if (psychoVillager.m_5803_()) {
            psychoVillager.m_5796_();
        }
        psychoVillager.m_20124_(Pose.STANDING);
        Brain<?> brain = psychoVillager.m_6274_();
        // Erases these brain memories and stops any current path so the run starts from a
        // standstill.
        brain.m_21936_(MemoryModuleType.f_26370_);
        brain.m_21936_(MemoryModuleType.f_26377_);
        brain.m_21936_(MemoryModuleType.f_26380_);
        brain.m_21936_(MemoryModuleType.f_26359_);
        psychoVillager.m_21573_().m_26573_();
        // One plus m_188503_(6) stares for this run.
        maxStares = 1 + psychoVillager.m_217043_().m_188503_(6);
        staresDone = 0;
        stareTicksRemaining = 0;
        stareWindow = null;
        standTarget = null;
        navigationStarted = false;
        // Zeroed cooldowns make the first roaming tick scan for a window and pick a wander target
        // at once, since both pre-decrements reach -1.
        windowSearchCooldown = 0;
        wanderCooldown = 0;
        phase = LurkPhase.ROAMING;
        // Set here and reset to false in m_8041_, so the flag covers exactly the running period.
        psychoVillager.m_20225_(true);
    }

    @Override
    public void m_8041_() {
        if (CommonConfig.DEBUG_LOG)
            LOGGER.debug("[PsychoLurkingGoal] {} stopping lurk (phase {}, staresDone {}/{})", psychoVillager.m_7755_().getString(), phase, staresDone, maxStares);
        psychoVillager.m_21573_().m_26573_();
        phase = LurkPhase.ROAMING;
        stareWindow = null;
        standTarget = null;
        navigationStarted = false;
        psychoVillager.m_20225_(false);
    }

    @Override
    public void m_8037_() {
        Brain<?> brain = psychoVillager.m_6274_();
        // These three memories are erased again every tick so any value written since the last
        // tick is dropped; f_26377_ is erased only at start.
        if (brain.m_21874_(MemoryModuleType.f_26370_)) {
            brain.m_21936_(MemoryModuleType.f_26370_);
        }
        if (brain.m_21874_(MemoryModuleType.f_26380_)) {
            brain.m_21936_(MemoryModuleType.f_26380_);
        }
        if (brain.m_21874_(MemoryModuleType.f_26359_)) {
            brain.m_21936_(MemoryModuleType.f_26359_);
        }
        if (psychoVillager.m_5803_()) {
            psychoVillager.m_5796_();
            psychoVillager.m_20124_(Pose.STANDING);
        }
        // Kept to log a transition after the phase handler has run.
        LurkPhase oldPhase = phase;
        switch (phase) {
            case ROAMING -> tickRoaming();
            case APPROACHING_WINDOW -> tickApproachingWindow();
            case STARING -> tickStaring();
        }
        if (oldPhase != phase && CommonConfig.DEBUG_LOG)
            LOGGER.debug("[PsychoLurkingGoal] {} phase changed: {} -> {}", psychoVillager.m_7755_().getString(), oldPhase, phase);
    }

    private void tickRoaming() {
        // Pre-decrement, so a zero cooldown scans now and then every 50 roaming ticks; wandering
        // is skipped on a tick where a usable window is found.
        if (--windowSearchCooldown <= 0) {
            windowSearchCooldown = 50;
            BlockPos window = findWindowNearby(psychoVillager.m_20183_(), WINDOW_SEARCH_RADIUS);
            if (window != null) {
                // A window without a usable stand position is ignored until the next scan.
                BlockPos stand = findStandPosition(window);
                if (stand != null) {
                    if (CommonConfig.DEBUG_LOG)
                        LOGGER.debug("[PsychoLurkingGoal] {} found window {} and stand pos {}", psychoVillager.m_7755_().getString(), window, stand);
                    stareWindow = window;
                    standTarget = stand;
                    navigationStarted = false;
                    phase = LurkPhase.APPROACHING_WINDOW;
                    return;
                }
            }
        }
        wander();
    }

    private void tickApproachingWindow() {
        // Revalidated every tick because the window block or its solid neighbours can change while
        // the villager walks.
        if (stareWindow == null || standTarget == null || !isWindowBlock(psychoVillager.m_9236_(), stareWindow)) {
            if (CommonConfig.DEBUG_LOG && stareWindow != null)
                LOGGER.debug("[PsychoLurkingGoal] {} window no longer valid {}, giving up", psychoVillager.m_7755_().getString(), stareWindow);
            phase = LurkPhase.ROAMING;
            return;
        }

        // Horizontal centre of the stand block, at its base height.
        double standX = standTarget.m_123341_() + 0.5;
        double standY = standTarget.m_123342_();
        double standZ = standTarget.m_123343_() + 0.5;
        // Arrival tolerance on m_20275_'s result; within it the stare starts without reaching the
        // exact block.
        if (psychoVillager.m_20275_(standX, standY, standZ) <= 3.25) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} arrived at stand pos {}, starting stare", psychoVillager.m_7755_().getString(), standTarget);
            startStaring();
            return;
        }

        // The path is requested only once; after that, a navigation that m_26571_ reports as done
        // before arrival counts as failure.
        if (!navigationStarted) {
            navigationStarted = true;
            if (!psychoVillager.m_21573_().m_26519_(standX, standY, standZ, APPROACH_SPEED)) {
                if (CommonConfig.DEBUG_LOG)
                    LOGGER.debug("[PsychoLurkingGoal] {} failed to path to {}, giving up", psychoVillager.m_7755_().getString(), standTarget);
                phase = LurkPhase.ROAMING;
                return;
            }
        } else if (psychoVillager.m_21573_().m_26571_()) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} path finished without arriving, giving up", psychoVillager.m_7755_().getString());
            phase = LurkPhase.ROAMING;
            return;
        }

        // Keeps looking at the window's centre while walking, with both turn limits at 30.
        psychoVillager.m_21563_().m_24950_(stareWindow.m_123341_() + 0.5, stareWindow.m_123342_() + 0.5, stareWindow.m_123343_() + 0.5, 30.0f, 30.0f);
    }

    private void tickStaring() {
        if (stareWindow == null) {
            phase = LurkPhase.ROAMING;
            return;
        }

        // Stops any path on every stare tick so nothing moves the villager off its spot.
        psychoVillager.m_21573_().m_26573_();
        psychoVillager.m_21563_().m_24950_(stareWindow.m_123341_() + 0.5, stareWindow.m_123342_() + 0.5, stareWindow.m_123343_() + 0.5, 30.0f, 30.0f);

        // Counts down from the drawn length, e.g. 250 gives a 250-tick stare; then the targets are
        // cleared and roaming resumes, with the scan cooldown left where it was.
        if (--stareTicksRemaining <= 0) {
            staresDone++;
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} finished stare {}/{}", psychoVillager.m_7755_().getString(), staresDone, maxStares);
            stareWindow = null;
            standTarget = null;
            navigationStarted = false;
            phase = LurkPhase.ROAMING;
            // After the last stare the active flag is cleared; m_8045_ then stops the goal unless
            // pre-attack lurking applies.
            if (staresDone >= maxStares) {
                if (CommonConfig.DEBUG_LOG)
                    LOGGER.debug("[PsychoLurkingGoal] {} all stares done, cancelling for night", psychoVillager.m_7755_().getString());
                cancelForTheNight();
            }
        }
    }

    private void wander() {
        // Pre-decrement so a zero cooldown picks a target at once; the cooldown resets even when
        // no target is found.
        if (--wanderCooldown > 0) return;
        wanderCooldown = 60 + psychoVillager.m_217043_().m_188503_(80);
        BlockPos target = randomWanderTarget();
        if (target != null) {
            psychoVillager.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5, ROAM_SPEED);
        }
    }

    private BlockPos randomWanderTarget() {
        // Up to 8 tries at a random bearing and a distance of 4 plus 6 times a draw from
        // m_188500_, at the villager's own feet level.
        for (int i = 0; i < 8; i++) {
            double angle = psychoVillager.m_217043_().m_188500_() * Math.PI * 2.0;
            double dist = 4.0 + psychoVillager.m_217043_().m_188500_() * 6.0;
            int x = Mth.m_14107_(psychoVillager.m_20185_() + Math.cos(angle) * dist);
            int z = Mth.m_14107_(psychoVillager.m_20189_() + Math.sin(angle) * dist);
            int y = Mth.m_14107_(psychoVillager.m_20186_());
            BlockPos pos = new BlockPos(x, y, z);
            // Accepts the point only when its block passes m_247087_ and the block below passes
            // m_280296_; after 8 misses it returns null and the villager stays put until the
            // cooldown runs out.
            if (psychoVillager.m_9236_().m_8055_(pos).m_247087_() && psychoVillager.m_9236_().m_8055_(pos.m_7495_()).m_280296_()) {
                return pos;
            }
        }
        return null;
    }

    private BlockPos findWindowNearby(BlockPos center, int radius) {
        Level level = psychoVillager.m_9236_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos closest = null;
        BlockPos secondClosest = null;
        BlockPos thirdClosest = null;
        BlockPos fourthClosest = null;
        BlockPos fifthClosest = null;
        double bestDistSqr = Double.MAX_VALUE;
        double px = psychoVillager.m_20185_();
        double py = psychoVillager.m_20186_();
        double pz = psychoVillager.m_20189_();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The vertical band is uneven: 2 below and 4 above the centre block.
                for (int dy = -2; dy <= 4; dy++) {
                    cursor.m_122178_(
                            center.m_123341_() + dx,
                            center.m_123342_() + dy,
                            center.m_123343_() + dz
                    );
                    if (!isWindowBlock(level, cursor))
                        continue;
                    // Distance is measured from the villager's exact position, not from the centre
                    // block passed in.
                    double distSqr = cursor.m_203198_(px, py, pz);
                    // Each new closest window pushes the previous ones down the chain.
                    if (distSqr < bestDistSqr) {
                        bestDistSqr = distSqr;
                        fifthClosest = fourthClosest;
                        fourthClosest = thirdClosest;
                        thirdClosest = secondClosest;
                        secondClosest = closest;
                        // Taken through m_7949_ since cursor itself is overwritten on every
                        // iteration.
                        closest = cursor.m_7949_();
                    }
                }
            }
        }
        // With one or no window found, returns that one or null.
        if (secondClosest == null)
            return closest;

        // Prefer less obvious windows now and then, otherwise pick one at random.
        List<BlockPos> candidates = Stream.of(closest, secondClosest, thirdClosest, fourthClosest, fifthClosest).filter(Objects::nonNull).toList();
        // With five entries the fifth is returned half the time, the fourth a quarter of the time,
        // and otherwise any entry with equal odds, 5% each.
        if (fifthClosest != null && Chance.roll(0.5f))
            return fifthClosest;
        if (fourthClosest != null && Chance.roll(0.5f))
            return fourthClosest;

        return candidates.isEmpty() ? null : candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
    }

    /**
     * Each of the four horizontal neighbours of the window is searched downward for ground, and
     * the block above that ground becomes a candidate stand spot.
     */
    private BlockPos findStandPosition(BlockPos window) {
        Level level = psychoVillager.m_9236_();
        BlockPos bestOutside = null;
        double bestOutsideScore = Double.MAX_VALUE;
        BlockPos bestInside = null;
        double bestInsideScore = Double.MAX_VALUE;

        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = window.m_121945_(dir);
            int y = neighbor.m_123342_();
            int minY = window.m_123342_() - 6;
            BlockPos ground = null;
            // Starts at the neighbour's own level and goes down to 6 below the window, so a solid
            // neighbour is itself the ground.
            while (y >= minY) {
                BlockPos pos = new BlockPos(neighbor.m_123341_(), y, neighbor.m_123343_());
                BlockState state = level.m_8055_(pos);
                if (state.m_280296_()) {
                    ground = pos;
                    break;
                }
                y--;
            }
            if (ground == null)
                continue;

            BlockPos standPos = ground.m_7494_();
            BlockState standState = level.m_8055_(standPos);
            // The spot must pass m_247087_ or m_60795_, and the block above must not pass
            // m_280296_, leaving two blocks of room.
            if ((!standState.m_247087_() && !standState.m_60795_()) || level.m_8055_(standPos.m_7494_()).m_280296_())
                continue;

            double distScore = psychoVillager.m_20275_(standPos.m_123341_() + 0.5, standPos.m_123342_(), standPos.m_123343_() + 0.5);
            // m_45527_ on the block above splits candidates into outside and inside groups, each
            // keeping its closest spot.
            boolean outside = level.m_45527_(standPos.m_7494_());

            if (outside) {
                if (distScore < bestOutsideScore) {
                    bestOutsideScore = distScore;
                    bestOutside = standPos;
                }
            } else {
                if (distScore < bestInsideScore) {
                    bestInsideScore = distScore;
                    bestInside = standPos;
                }
            }
        }
        // An outside spot wins 85% of the time; otherwise the inside spot is returned, which is
        // null when no inside spot was found.
        if (bestOutside != null) {
            if (Chance.roll(0.85f))
                return bestOutside;
            return bestInside;
        }
        return bestInside;
    }

    private void startStaring() {
        phase = LurkPhase.STARING;
        // 200 plus m_188503_(101).
        stareTicksRemaining = MIN_STARE_TICKS + psychoVillager.m_217043_().m_188503_(MAX_STARE_TICKS - MIN_STARE_TICKS + 1);
        psychoVillager.m_21573_().m_26573_();
    }

    private Player findNearestPlayer() {
        // Keeps players passing m_6084_ and failing both m_7500_ and m_5833_, then returns the
        // nearest by squared distance, or null if none.
        List<Player> players = psychoVillager.m_9236_().m_6443_(
                Player.class,
                psychoVillager.m_20191_().m_82400_(PLAYER_SEARCH_RANGE),
                p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_()
        );
        Player nearest = null;
        double nearestDistSqr = Double.MAX_VALUE;
        for (Player player : players) {
            double distSqr = psychoVillager.m_20280_(player);
            if (distSqr < nearestDistSqr) {
                nearestDistSqr = distSqr;
                nearest = player;
            }
        }
        return nearest;
    }

    private Monster findNearestMonster() {
        // Same nearest-by-squared-distance search over a fixed 32-block box, requiring only
        // m_6084_.
        List<Monster> monsters = psychoVillager.m_9236_().m_6443_(
                Monster.class,
                psychoVillager.m_20191_().m_82400_(32.0),
                LivingEntity::m_6084_
        );
        Monster nearest = null;
        double nearestDistSqr = Double.MAX_VALUE;
        for (Monster monster : monsters) {
            double distSqr = psychoVillager.m_20280_(monster);
            if (distSqr < nearestDistSqr) {
                nearestDistSqr = distSqr;
                nearest = monster;
            }
        }
        return nearest;
    }

    private boolean isKillerGoalRunning() {
        // Matches a running entry holding any PsychoKillerGoal, not only the one stored in
        // killerGoal.
        return psychoVillager.f_21345_.m_148105_().stream()
                .filter(WrappedGoal::m_7620_)
                .anyMatch(wrapped -> wrapped.m_26015_() instanceof PsychoKillerGoal);
    }

    private long getNextMurderAllowedAfterTick() {
        if (killerGoal != null)
            return killerGoal.getNextMurderAllowedAfterTick();
        // Without a killer goal, reads the persisted murder-plan tick instead.
        return psychoVillager.getPersistentData().m_128454_("next_murder_plan_time_tick");
    }

    private boolean isNight() {
        long dayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
        // Night covers day time 13500 to 22999, e.g. 13000 is not night and 20000 is.
        return dayTime >= 13500 && dayTime < 23000;
    }

    private boolean wasAttackedRecently() {
        // Presence of the f_26381_ memory alone counts as a recent attack.
        return psychoVillager.m_6274_().m_21874_(MemoryModuleType.f_26381_);
    }

    private void cancelForTheNight() {
        // Clears only the active flag; the stored roll day stays, so m_8036_ does not roll again
        // until the day index changes.
        psychoVillager.getPersistentData().m_128379_(LURK_ACTIVE_KEY, false);
    }

    /**
     * Shared by every instance: the game time up to which all lurking goals treat themselves as
     * forced.
     */
    private static long debugForceUntilGameTime = 0;

    public static int debugRun(CommandSourceStack source) {
        ServerLevel level = source.m_81377_().m_129783_();
        // Moves the day time to 13500 of the current day, the start of isNight, e.g. 30,000
        // becomes 37,500.
        long day = level.m_46468_() / 24000L;
        level.m_8615_(day * 24000L + 13500L);
        // Forcing lasts 24000 ticks of game time from now.
        debugForceUntilGameTime = level.m_46467_() + 24000L;
        // For each serial killer: adds the goal if missing, resets panic and chase state, moves
        // the next allowed murder a full day ahead, and marks today's lurking active.
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Villager villager && PsychoDataUtil.isSerialKiller(villager)) {
                ensureGoal(villager);
                PsychoKillerGoal.resetPanic(villager);
                PsychoKillerGoal killer = PsychoKillerGoal.getKillerMurderGoal(villager);
                if (killer != null) {
                    killer.clearChaseState();
                    killer.setNextMurderAllowedAfterTick(level.m_46467_() + 24000L);
                }
                PsychoPersistence persistence = new PsychoPersistence(villager);
                persistence.resetChaseState();
                persistence.clearChaseTimers();
                long currentDay = level.m_46468_() / 24000L;
                // While forced, m_8036_ rewrites these two keys on every check as well.
                villager.getPersistentData().m_128356_(LURK_ROLL_DAY_KEY, currentDay);
                villager.getPersistentData().m_128379_(LURK_ACTIVE_KEY, true);
            }
        }
        return 1;
    }

    private static void ensureGoal(Villager villager) {
        // Adds the goal at priority 3 only when no entry already wraps a PsychoLurkingGoal, so
        // repeated debug runs do not add copies.
        boolean present = villager.f_21345_.m_148105_().stream().anyMatch(goal -> goal.m_26015_() instanceof PsychoLurkingGoal);
        if (present)
            return;
        villager.f_21345_.m_25352_(
                3,
                new PsychoLurkingGoal(villager, PsychoKillerGoal.getKillerMurderGoal(villager))
        );
    }

    private static boolean isDebugForced(Villager villager) {
        // Compares against the static deadline, so forcing applies to every villager at once.
        return villager.m_9236_().m_46467_() < debugForceUntilGameTime;
    }

    private static boolean isSerialKiller(LivingEntity villager) {
        // Reads the boolean serial_killer key from persistent data.
        return villager.getPersistentData().m_128471_("serial_killer");
    }

    // A window counts only if it touches at least one solid block.
    private static boolean isWindowBlock(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (!WINDOW_BLOCKS.contains(state.m_60734_()))
            return false;

        return level.m_8055_(pos.m_7494_()).m_280296_()
                || level.m_8055_(pos.m_7495_()).m_280296_()
                || level.m_8055_(pos.m_122012_()).m_280296_()
                || level.m_8055_(pos.m_122019_()).m_280296_()
                || level.m_8055_(pos.m_122029_()).m_280296_()
                || level.m_8055_(pos.m_122024_()).m_280296_();
    }
}
