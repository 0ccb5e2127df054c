/*
 * Makes a villager marked as a serial killer roam at night, pick a nearby window, walk to a spot
 * beside it and stare at it for a while, repeating this a random number of times. The boolean
 * override that ends in the daily roll decides whether lurking may begin, and the one that cancels
 * on threats decides whether it continues. The per-tick override dispatches to one handler per
 * phase, moving ROAMING to APPROACHING_WINDOW to STARING and back to ROAMING. Whether lurking is
 * on for a given day lives in the villager's persistent data, shared by all checks and cleared by
 * cancelForTheNight. A linked PsychoKillerGoal can grant a short lurking window just before a
 * scheduled attack, overriding the night and daily-roll limits.
 */
package io.github.valtetor.psychovillagers.server;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.Chance;
import io.github.valtetor.psychovillagers.CommonConfig;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

public class PsychoLurkingGoal extends Goal {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * With DEBUG on, the roll against this value happens every day; otherwise it is one chance in
     * four per day.
     */
    private static final float LURK_CHANCE_PER_NIGHT = CommonConfig.DEBUG ? 1.0f : 0.25f;
    private static final double PLAYER_MIN_DISTANCE = 12.0;
    /**
     * Distances are compared squared so no square root is needed; for example, a player 10 blocks
     * away gives 100, which is below 144 and counts as too close.
     */
    private static final double PLAYER_MIN_DISTANCE_SQR = PLAYER_MIN_DISTANCE * PLAYER_MIN_DISTANCE;
    private static final double MONSTER_MIN_DISTANCE = 8.0;
    private static final double MONSTER_MIN_DISTANCE_SQR = MONSTER_MIN_DISTANCE * MONSTER_MIN_DISTANCE;
    private static final double PLAYER_SEARCH_RANGE = 128.0;
    /**
     * Horizontal radius of the window scan; with a vertical band of 7 layers this means 65 × 65 ×
     * 7 = 29,575 block lookups per scan.
     */
    private static final int WINDOW_SEARCH_RADIUS = 32;
    private static final int MIN_STARE_TICKS = 200;
    private static final int MAX_STARE_TICKS = 300;
    private static final double ROAM_SPEED = 0.4;
    private static final double APPROACH_SPEED = 0.5;
    /**
     * Persistent-data keys: the first holds the day number the roll was made for, and the second
     * holds that roll's outcome, which cancelForTheNight can later clear.
     */
    private static final String LURK_ROLL_DAY_KEY = "pv_lurk_roll_day";
    private static final String LURK_ACTIVE_KEY = "pv_lurk_active";

    /**
     * Block types that isWindowBlock accepts, before its extra check that at least one neighbour
     * passes m_280296_.
     */
    private static final Set<Block> WINDOW_BLOCKS = Set.of(
            Blocks.f_50058_, Blocks.f_50185_, Blocks.f_152498_,
            Blocks.f_50147_, Blocks.f_50148_, Blocks.f_50202_,
            Blocks.f_50203_, Blocks.f_50204_, Blocks.f_50205_,
            Blocks.f_50206_, Blocks.f_50207_, Blocks.f_50208_,
            Blocks.f_50209_, Blocks.f_50210_, Blocks.f_50211_,
            Blocks.f_50212_, Blocks.f_50213_, Blocks.f_50214_,
            Blocks.f_50215_,
            Blocks.f_50303_, Blocks.f_50304_, Blocks.f_50305_,
            Blocks.f_50306_, Blocks.f_50307_, Blocks.f_50361_,
            Blocks.f_50362_, Blocks.f_50363_, Blocks.f_50364_,
            Blocks.f_50365_, Blocks.f_50366_, Blocks.f_50367_,
            Blocks.f_50368_, Blocks.f_50369_, Blocks.f_50370_,
            Blocks.f_50371_
    );

    private final Villager psychoVillager;
    /**
     * May stay null if no killer goal is passed in and the lookup finds none; every use below
     * checks for null first.
     */
    private final PsychoKillerGoal killerGoal;

    private enum LurkPhase {ROAMING, APPROACHING_WINDOW, STARING}

    private LurkPhase phase = LurkPhase.ROAMING;
    /**
     * maxStares and staresDone count completed stares in the current run and are reset only when
     * lurking starts, not when it stops.
     */
    private int maxStares;
    private int staresDone;
    private int stareTicksRemaining;
    private BlockPos stareWindow;
    private BlockPos standTarget;
    private boolean navigationStarted;
    /**
     * Tick counters that are decremented in tickRoaming and wander; because both start at 0, the
     * first roaming tick searches for a window and picks a wander target at once.
     */
    private int windowSearchCooldown;
    private int wanderCooldown;

    public PsychoLurkingGoal(Villager psychoVillager, PsychoKillerGoal killerGoal) {
        this.psychoVillager = psychoVillager;
        // Falls back to looking the killer goal up from the villager when the caller passes null.
        this.killerGoal = killerGoal != null ? killerGoal : PsychoKillerGoal.getKillerMurderGoal(psychoVillager);
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (this.psychoVillager.m_9236_().f_46443_) return false;
        if (!isSerialKiller(this.psychoVillager)) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} is not a serial killer", this.psychoVillager.m_7755_().getString());
            return false;
        }
        if (isKillerGoalRunning()) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} killer goal is running", this.psychoVillager.m_7755_().getString());
            return false;
        }
        // Computed once here because several of the checks below are skipped when pre-attack
        // lurking is allowed.
        boolean lurkingBeforeAttack = canLurkBeforeAttack();
        long currentTick = this.psychoVillager.m_9236_().m_46467_();
        long murderAllowedAfterTick = getNextMurderAllowedAfterTick();
        // Once the murder-allowed tick has passed, only the pre-attack window can still allow
        // lurking. Debug lines throttled by tick % 60 print at most once every 60 ticks.
        if (currentTick >= murderAllowedAfterTick && !lurkingBeforeAttack) {
            if (CommonConfig.DEBUG_LOG && this.psychoVillager.m_9236_().m_46467_() % 60L == 0L)
                LOGGER.debug("[PsychoLurkingGoal] {} murder time reached without pre-attack lurking", this.psychoVillager.m_7755_().getString());
            return false;
        }
        if (lurkingBeforeAttack && CommonConfig.DEBUG_LOG && this.psychoVillager.m_9236_().m_46467_() % 60L == 0L)
            LOGGER.debug("[PsychoLurkingGoal] {} allowed lurking before attack", this.psychoVillager.m_7755_().getString());
        if (!this.isNight() && !lurkingBeforeAttack) {
            if (CommonConfig.DEBUG_LOG) {
                long dayTime = this.psychoVillager.m_9236_().m_46468_() % 24000L;
                if (this.psychoVillager.m_9236_().m_46467_() % 60L == 0L)
                    LOGGER.debug("[PsychoLurkingGoal] {} not night (dayTime {})", this.psychoVillager.m_7755_().getString(), dayTime);
            }
            return false;
        }
        // Player checks are skipped entirely in DEBUG mode. Otherwise lurking needs a living
        // player in the 128-block box who fails both m_7500_ and m_5833_ and is at least 12 blocks
        // away.
        if (!CommonConfig.DEBUG) {
            Player nearestPlayer = this.findNearestPlayer();
            if (nearestPlayer == null) {
                if (CommonConfig.DEBUG_LOG && this.psychoVillager.m_9236_().m_46467_() % 60L == 0L)
                    LOGGER.debug("[PsychoLurkingGoal] {} no player in range ({})", this.psychoVillager.m_7755_().getString(), PLAYER_SEARCH_RANGE);
                return false;
            }
            if (this.psychoVillager.m_20280_(nearestPlayer) < PLAYER_MIN_DISTANCE_SQR) {
                if (CommonConfig.DEBUG_LOG)
                    LOGGER.debug("[PsychoLurkingGoal] {} player too close (dist {} < {})", this.psychoVillager.m_7755_().getString(), String.format("%.2f", Math.sqrt(this.psychoVillager.m_20280_(nearestPlayer))), PLAYER_MIN_DISTANCE);
                return false;
            }
        }
        CompoundTag data = this.psychoVillager.getPersistentData();
        // Integer division by 24000 turns the tick into a day number; for example, tick 50,000
        // gives day 2. The roll is stored per day, so the first check on a new day rolls once and
        // later checks on that day reuse the stored result.
        long currentDay = currentTick / 24000L;
        if (!data.m_128441_(LURK_ROLL_DAY_KEY) || data.m_128454_(LURK_ROLL_DAY_KEY) != currentDay) {
            // The roll is stored even when pre-attack lurking forces it true, so the flag stays
            // set for the rest of that day.
            boolean active = this.psychoVillager.m_217043_().m_188501_() < LURK_CHANCE_PER_NIGHT || lurkingBeforeAttack;
            data.m_128356_(LURK_ROLL_DAY_KEY, currentDay);
            data.m_128379_(LURK_ACTIVE_KEY, active);
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} lurk roll for night {}: active = {}", this.psychoVillager.m_7755_().getString(), currentDay, active);
        }
        // Rereads the flag, which cancelForTheNight may have cleared. A cleared flag stays false
        // until the day number changes, because the roll-day key still matches.
        boolean active = data.m_128471_(LURK_ACTIVE_KEY) || lurkingBeforeAttack;
        if (!active && CommonConfig.DEBUG_LOG) {
        }
        if (CommonConfig.DEBUG_LOG && this.psychoVillager.m_9236_().m_46467_() % 60L == 0L)
            LOGGER.debug("[PsychoLurkingGoal] {} lurking before before choosing target", this.psychoVillager.m_7755_().getString());
        return active;
    }

    /**
     * True only when the killer goal's scheduler has a night attack planned, and that attack tick
     * lies 0 to 1199 ticks ahead.
     */
    private boolean canLurkBeforeAttack() {
        if (this.killerGoal == null) return false;
        if (!this.killerGoal.scheduler.isNightAttackTime() || !this.killerGoal.scheduler.isWillAttackAtNight())
            return false;
        long currentTick = this.psychoVillager.m_9236_().m_46467_();
        long ticksUntilAttack = this.killerGoal.scheduler.getNightAttackTime() - currentTick;
        // Example: with an attack at 10,000 and the current tick at 9,000, 1,000 is in range; at
        // 8,500 it gives 1,500, which is out of range; at 10,001 it gives −1, which is also out of
        // range.
        return ticksUntilAttack >= 0L && ticksUntilAttack < 1200L;
    }

    /**
     * Re-checks the start conditions in a fixed order, with death checked first. Threats such as a
     * recent attack, a player within 12 blocks or a monster within 8 blocks also clear the day's
     * flag, so lurking cannot restart until the next day unless the pre-attack window opens.
     */
    @Override
    public boolean m_8045_() {
        if (this.psychoVillager.m_21224_() || !this.psychoVillager.m_6084_()) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} dead or dying, stopping", this.psychoVillager.m_7755_().getString());
            return false;
        }
        boolean lurkingBeforeAttack = canLurkBeforeAttack();
        if (!this.isNight() && !lurkingBeforeAttack) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} day started and no pre-attack lurking is active, stopping", this.psychoVillager.m_7755_().getString());
            return false;
        }
        if (this.isKillerGoalRunning()) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} killer goal started, stopping", this.psychoVillager.m_7755_().getString());
            return false;
        }
        long currentTick = this.psychoVillager.m_9236_().m_46467_();
        if (currentTick >= this.getNextMurderAllowedAfterTick() && !lurkingBeforeAttack) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} murder time reached without pre-attack lurking, stopping", this.psychoVillager.m_7755_().getString());
            return false;
        }
        // This is how a finished stare cycle or an earlier cancel ends the run, since tickStaring
        // and the threat checks only clear the flag.
        if (!this.psychoVillager.getPersistentData().m_128471_(LURK_ACTIVE_KEY) && !lurkingBeforeAttack) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} lurk flag cleared, stopping", this.psychoVillager.m_7755_().getString());
            return false;
        }
        if (this.wasAttackedRecently()) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} attacked recently, cancelling", this.psychoVillager.m_7755_().getString());
            this.cancelForTheNight();
            return false;
        }
        if (!CommonConfig.DEBUG) {
            Player nearestPlayer = this.findNearestPlayer();
            // Having no player in range stops the run without clearing the flag, so lurking may
            // start again on the same day once a player is back in range.
            if (nearestPlayer == null) {
                if (CommonConfig.DEBUG_LOG)
                    LOGGER.debug("[PsychoLurkingGoal] {} no player in range during continue, stopping", this.psychoVillager.m_7755_().getString());
                return false;
            }
            if (this.psychoVillager.m_20280_(nearestPlayer) < PLAYER_MIN_DISTANCE_SQR) {
                if (CommonConfig.DEBUG_LOG)
                    LOGGER.debug("[PsychoLurkingGoal] {} player got too close during continue, stopping", this.psychoVillager.m_7755_().getString());
                this.cancelForTheNight();
                return false;
            }
        }
        // Unlike the player checks, the monster check also runs in DEBUG mode; monsters are
        // searched within a 32-block box.
        Monster nearestMonster = this.findNearestMonster();
        if (nearestMonster != null && this.psychoVillager.m_20280_(nearestMonster) < MONSTER_MIN_DISTANCE_SQR) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} monster too close during continue, stopping", this.psychoVillager.m_7755_().getString());
            this.cancelForTheNight();
            return false;
        }
        return true;
    }

    /**
     * Puts the villager into a clean state and resets every per-run counter before any phase
     * handler runs.
     */
    @Override
    public void m_8056_() {
        if (CommonConfig.DEBUG_LOG)
            LOGGER.debug("[PsychoLurkingGoal] {} starting lurk (maxStares {})", this.psychoVillager.m_7755_().getString(), 1 + this.psychoVillager.m_217043_().m_188503_(6));
        if (this.psychoVillager.m_5803_()) this.psychoVillager.m_5796_();
        this.psychoVillager.m_20124_(Pose.STANDING);
        Brain<?> brain = this.psychoVillager.m_6274_();
        brain.m_21936_(MemoryModuleType.f_26370_);
        brain.m_21936_(MemoryModuleType.f_26377_);
        brain.m_21936_(MemoryModuleType.f_26380_);
        brain.m_21936_(MemoryModuleType.f_26359_);
        this.psychoVillager.m_21573_().m_26573_();
        // The stare count drawn here is independent of the value printed in the log line above,
        // since that line makes its own draw.
        this.maxStares = 1 + this.psychoVillager.m_217043_().m_188503_(6);
        this.staresDone = 0;
        this.stareTicksRemaining = 0;
        this.stareWindow = null;
        this.standTarget = null;
        this.navigationStarted = false;
        this.windowSearchCooldown = 0;
        this.wanderCooldown = 0;
        this.phase = LurkPhase.ROAMING;
        // The matching call with false in the stop method undoes this.
        this.psychoVillager.m_20225_(true);
    }

    /**
     * Stops movement and drops the window target, but keeps staresDone and maxStares; the start
     * method resets both of them.
     */
    @Override
    public void m_8041_() {
        if (CommonConfig.DEBUG_LOG)
            LOGGER.debug("[PsychoLurkingGoal] {} stopping lurk (phase {}, staresDone {}/{})", this.psychoVillager.m_7755_().getString(), this.phase, this.staresDone, this.maxStares);
        this.psychoVillager.m_21573_().m_26573_();
        this.phase = LurkPhase.ROAMING;
        this.stareWindow = null;
        this.standTarget = null;
        this.navigationStarted = false;
        this.psychoVillager.m_20225_(false);
    }

    /**
     * Each tick, the brain memories also erased at start are cleared again if present, and if
     * m_5803_ reports true the villager is forced back to standing, before the handler for the
     * current phase runs.
     */
    @Override
    public void m_8037_() {
        Brain<?> brain = this.psychoVillager.m_6274_();
        if (brain.m_21874_(MemoryModuleType.f_26370_)) brain.m_21936_(MemoryModuleType.f_26370_);
        if (brain.m_21874_(MemoryModuleType.f_26380_)) brain.m_21936_(MemoryModuleType.f_26380_);
        if (brain.m_21874_(MemoryModuleType.f_26359_)) brain.m_21936_(MemoryModuleType.f_26359_);
        if (this.psychoVillager.m_5803_()) {
            this.psychoVillager.m_5796_();
            this.psychoVillager.m_20124_(Pose.STANDING);
        }
        LurkPhase oldPhase = this.phase;
        switch (this.phase) {
            case ROAMING -> this.tickRoaming();
            case APPROACHING_WINDOW -> this.tickApproachingWindow();
            case STARING -> this.tickStaring();
        }
        if (oldPhase != this.phase && CommonConfig.DEBUG_LOG)
            LOGGER.debug("[PsychoLurkingGoal] {} phase changed: {} -> {}", this.psychoVillager.m_7755_().getString(), oldPhase, this.phase);
    }

    private void tickRoaming() {
        // Scans only every 50 ticks because each scan reads tens of thousands of blocks. Between
        // scans, or when no window or stand spot is found, the villager wanders instead.
        if (--this.windowSearchCooldown <= 0) {
            this.windowSearchCooldown = 50;
            BlockPos window = this.findWindowNearby(this.psychoVillager.m_20183_(), WINDOW_SEARCH_RADIUS);
            if (window != null) {
                BlockPos stand = this.findStandPosition(window);
                if (stand != null) {
                    if (CommonConfig.DEBUG_LOG)
                        LOGGER.debug("[PsychoLurkingGoal] {} found window {} and stand pos {}", this.psychoVillager.m_7755_().getString(), window, stand);
                    this.stareWindow = window;
                    this.standTarget = stand;
                    this.navigationStarted = false;
                    this.phase = LurkPhase.APPROACHING_WINDOW;
                    return;
                }
            }
        }
        this.wander();
    }

    /**
     * Leaves the APPROACHING_WINDOW phase and drops back to ROAMING if the window disappears, the
     * path cannot be started, or the path ends short of the target.
     */
    private void tickApproachingWindow() {
        if (this.stareWindow != null && this.standTarget != null && isWindowBlock(this.psychoVillager.m_9236_(), this.stareWindow)) {
            double standX = this.standTarget.m_123341_() + 0.5;
            double standY = this.standTarget.m_123342_();
            double standZ = this.standTarget.m_123343_() + 0.5;
            double distSqr = this.psychoVillager.m_20275_(standX, standY, standZ);
            // Squared distance to the centre of the stand block; 3.25 allows about 1.8 blocks, for
            // example 1.5 blocks sideways and 1 block vertically (2.25 + 1 = 3.25).
            if (distSqr <= 3.25) {
                if (CommonConfig.DEBUG_LOG)
                    LOGGER.debug("[PsychoLurkingGoal] {} arrived at stand pos {}, starting stare", this.psychoVillager.m_7755_().getString(), this.standTarget);
                this.startStaring();
                return;
            }
            // The path is requested only once per target; after that, a path that is finished
            // while the villager is still outside 3.25 counts as a failure.
            if (!this.navigationStarted) {
                this.navigationStarted = true;
                if (!this.psychoVillager.m_21573_().m_26519_(standX, standY, standZ, APPROACH_SPEED)) {
                    if (CommonConfig.DEBUG_LOG)
                        LOGGER.debug("[PsychoLurkingGoal] {} failed to path to {}, giving up", this.psychoVillager.m_7755_().getString(), this.standTarget);
                    this.phase = LurkPhase.ROAMING;
                    return;
                }
            } else if (this.psychoVillager.m_21573_().m_26571_()) {
                if (CommonConfig.DEBUG_LOG)
                    LOGGER.debug("[PsychoLurkingGoal] {} path finished without arriving, giving up", this.psychoVillager.m_7755_().getString());
                this.phase = LurkPhase.ROAMING;
                return;
            }
            // Keeps the villager's head turned toward the window centre while it walks, using
            // 30-degree turn limits.
            this.psychoVillager.m_21563_().m_24950_(this.stareWindow.m_123341_() + 0.5, this.stareWindow.m_123342_() + 0.5, this.stareWindow.m_123343_() + 0.5, 30.0F, 30.0F);
        } else {
            if (CommonConfig.DEBUG_LOG && this.stareWindow != null)
                LOGGER.debug("[PsychoLurkingGoal] {} window no longer valid {}, giving up", this.psychoVillager.m_7755_().getString(), this.stareWindow);
            this.phase = LurkPhase.ROAMING;
        }
    }

    /**
     * Holds the villager still and facing the window until the countdown set by startStaring
     * reaches zero, then counts the stare and returns to ROAMING.
     */
    private void tickStaring() {
        if (this.stareWindow == null) {
            this.phase = LurkPhase.ROAMING;
            return;
        }
        this.psychoVillager.m_21573_().m_26573_();
        this.psychoVillager.m_21563_().m_24950_(this.stareWindow.m_123341_() + 0.5, this.stareWindow.m_123342_() + 0.5, this.stareWindow.m_123343_() + 0.5, 30.0F, 30.0F);
        if (--this.stareTicksRemaining <= 0) {
            ++this.staresDone;
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[PsychoLurkingGoal] {} finished stare {}/{}", this.psychoVillager.m_7755_().getString(), this.staresDone, this.maxStares);
            this.stareWindow = null;
            this.standTarget = null;
            this.navigationStarted = false;
            this.phase = LurkPhase.ROAMING;
            // Once the drawn number of stares is reached, the day's flag is cleared, which makes
            // the next continuation check end the run unless pre-attack lurking applies.
            if (this.staresDone >= this.maxStares) {
                if (CommonConfig.DEBUG_LOG)
                    LOGGER.debug("[PsychoLurkingGoal] {} all stares done, cancelling for night", this.psychoVillager.m_7755_().getString());
                this.cancelForTheNight();
            }
        }
    }

    /**
     * Picks a new wander target only when the cooldown runs out, then waits 60 plus a random draw
     * bounded by 80 ticks before the next one.
     */
    private void wander() {
        if (--this.wanderCooldown > 0) return;
        this.wanderCooldown = 60 + this.psychoVillager.m_217043_().m_188503_(80);
        BlockPos target = this.randomWanderTarget();
        if (target != null)
            this.psychoVillager.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5, ROAM_SPEED);
    }

    /**
     * Tries up to 8 random points 4 to 10 blocks away, at the villager's own block height, and
     * returns null if all of them fail.
     */
    private BlockPos randomWanderTarget() {
        for (int i = 0; i < 8; ++i) {
            double angle = this.psychoVillager.m_217043_().m_188500_() * 2.0 * Math.PI;
            double dist = 4.0 + this.psychoVillager.m_217043_().m_188500_() * 6.0;
            int x = Mth.m_14107_(this.psychoVillager.m_20185_() + Math.cos(angle) * dist);
            int z = Mth.m_14107_(this.psychoVillager.m_20189_() + Math.sin(angle) * dist);
            int y = Mth.m_14107_(this.psychoVillager.m_20186_());
            BlockPos pos = new BlockPos(x, y, z);
            // A point is accepted when its own block passes m_247087_ and the block below it
            // passes m_280296_.
            if (this.psychoVillager.m_9236_().m_8055_(pos).m_247087_() && this.psychoVillager.m_9236_().m_8055_(pos.m_7495_()).m_280296_())
                return pos;
        }
        return null;
    }

    /**
     * Returns the nearest qualifying window, or a random earlier "nearest so far" one, so the
     * villager does not always pick the same window.
     */
    private BlockPos findWindowNearby(BlockPos center, int radius) {
        Level level = this.psychoVillager.m_9236_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos best = null,
                best2 = null,
                best3 = null,
                best4 = null,
                best5 = null;
        double bestDistSqr = Double.MAX_VALUE;
        double px = this.psychoVillager.m_20185_();
        double py = this.psychoVillager.m_20186_();
        double pz = this.psychoVillager.m_20189_();
        for (int dx = -radius; dx <= radius; ++dx) {
            for (int dz = -radius; dz <= radius; ++dz) {
                // The vertical band runs from 2 blocks below to 4 blocks above the centre, and
                // distances are measured from the villager's exact position.
                for (int dy = -2; dy <= 4; ++dy) {
                    cursor.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (isWindowBlock(level, cursor)) {
                        double distSqr = cursor.m_203198_(px, py, pz);
                        // Each new closest hit pushes the earlier ones down into best2 to best5.
                        // These are the last five improvements found during the scan, not the five
                        // closest windows overall.
                        if (distSqr < bestDistSqr) {
                            bestDistSqr = distSqr;
                            best5 = best4;
                            best4 = best3;
                            best3 = best2;
                            best2 = best;
                            best = cursor.m_7949_();
                        }
                    }
                }
            }
        }
        // Returns best directly when at most one hit ever improved the distance, which includes
        // null when no window was found.
        if (best2 == null) return best;

        List<BlockPos> candidates = Stream.of(best, best2, best3, best4, best5)
                .filter(Objects::nonNull)
                .toList();

        // Prefers the older, farther candidates when these rolls succeed; otherwise it chooses
        // uniformly among all the non-null candidates.
        if (best5 != null && Chance.roll(.5f)) return best5;
        if (best4 != null && Chance.roll(.5f)) return best4;

        return candidates.isEmpty() ? null
                : candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
    }

    /**
     * Looks at the four horizontal neighbours of the window and, for each, drops down up to 6
     * blocks below the window to find a floor, then takes the nearest valid spot, preferring
     * outdoor spots over indoor ones.
     */
    private BlockPos findStandPosition(BlockPos window) {
        Level level = this.psychoVillager.m_9236_();
        BlockPos bestOutside = null;
        double bestOutsideScore = Double.MAX_VALUE;
        BlockPos bestInside = null;
        double bestInsideScore = Double.MAX_VALUE;

        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = window.m_121945_(dir);
            int y = neighbor.m_123342_();
            int minY = window.m_123342_() - 6;
            BlockPos ground = null;

            // find ground below the neighbor
            for (; y >= minY; --y) {
                // The scan starts at the neighbour block itself, so a neighbour that passes
                // m_280296_, such as a wall, becomes the floor and the candidate spot sits on top
                // of it.
                BlockPos pos = new BlockPos(neighbor.m_123341_(), y, neighbor.m_123343_());
                BlockState state = level.m_8055_(pos);
                if (state.m_280296_()) {
                    ground = pos;
                    break;
                }
            }

            if (ground != null) {
                BlockPos standPos = ground.m_7494_();
                BlockState standState = level.m_8055_(standPos);

                // The spot must pass m_247087_ or m_60795_, and the block above it must fail
                // m_280296_, giving a two-block-high gap to stand in.
                if ((standState.m_247087_() || standState.m_60795_())
                        && !level.m_8055_(standPos.m_7494_()).m_280296_()) {

                    double distScore = this.psychoVillager.m_20275_(
                            standPos.m_123341_() + 0.5,
                            standPos.m_123342_(),
                            standPos.m_123343_() + 0.5
                    );

                    // A spot counts as outside when m_45527_ is true at head height.
                    boolean outside = level.m_45527_(standPos.m_7494_());

                    if (outside) {
                        if (distScore < bestOutsideScore) {
                            bestOutsideScore = distScore;
                            bestOutside = standPos;
                        }
                    } else if (distScore < bestInsideScore) {
                        bestInsideScore = distScore;
                        bestInside = standPos;
                    }
                }
            }
        }

        // When an outdoor spot exists it is returned if Chance.roll(0.85f) succeeds; otherwise the
        // indoor spot is returned, which may be null, in which case tickRoaming keeps roaming.
        if (bestOutside != null) {
            if (Chance.roll(0.85f))
                return bestOutside;
            else
                return bestInside;
        }

        return bestInside;
    }

    private void startStaring() {
        this.phase = LurkPhase.STARING;
        // The bound passed is 300 − 200 + 1 = 101, and the draw is added to 200.
        this.stareTicksRemaining = MIN_STARE_TICKS + this.psychoVillager.m_217043_().m_188503_(MAX_STARE_TICKS - MIN_STARE_TICKS + 1);
        this.psychoVillager.m_21573_().m_26573_();
    }

    /**
     * Only players that pass m_6084_ and fail both m_7500_ and m_5833_ are counted; the nearest of
     * them is chosen by squared distance, and null is returned if there are none.
     */
    private Player findNearestPlayer() {
        List<Player> players = this.psychoVillager.m_9236_().m_6443_(Player.class, this.psychoVillager.m_20191_().m_82400_(PLAYER_SEARCH_RANGE), p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_());
        Player nearest = null;
        double nearestDistSqr = Double.MAX_VALUE;
        for (Player player : players) {
            double distSqr = this.psychoVillager.m_20280_(player);
            if (distSqr < nearestDistSqr) {
                nearestDistSqr = distSqr;
                nearest = player;
            }
        }
        return nearest;
    }

    private Monster findNearestMonster() {
        List<Monster> monsters = this.psychoVillager.m_9236_().m_6443_(Monster.class, this.psychoVillager.m_20191_().m_82400_(32.0), LivingEntity::m_6084_);
        Monster nearest = null;
        double nearestDistSqr = Double.MAX_VALUE;
        for (Monster monster : monsters) {
            double distSqr = this.psychoVillager.m_20280_(monster);
            if (distSqr < nearestDistSqr) {
                nearestDistSqr = distSqr;
                nearest = monster;
            }
        }
        return nearest;
    }

    /**
     * Looks through the wrapped goals streamed by f_21345_.m_25386_() for any that hold a
     * PsychoKillerGoal.
     */
    private boolean isKillerGoalRunning() {
        return this.psychoVillager.f_21345_.m_25386_().anyMatch(wrapped -> wrapped.m_26015_() instanceof PsychoKillerGoal);
    }

    /**
     * When no killer goal is linked, reads the tick from the villager's persistent data under
     * "next_murder_plan_time_tick".
     */
    private long getNextMurderAllowedAfterTick() {
        if (this.killerGoal != null) {
            return this.killerGoal.getNextMurderAllowedAfterTick();
        }
        return this.psychoVillager.getPersistentData().m_128454_("next_murder_plan_time_tick");
    }

    /**
     * Night is the half-open range [13500, 23000) of the day time taken modulo 24000; for example,
     * 37,600 reduces to 13,600, which counts as night.
     */
    private boolean isNight() {
        long dayTime = this.psychoVillager.m_9236_().m_46468_() % 24000L;
        return dayTime >= 13500L && dayTime < 23000L;
    }

    private boolean wasAttackedRecently() {
        return this.psychoVillager.m_6274_().m_21874_(MemoryModuleType.f_26381_);
    }

    /**
     * Clears only the active flag and leaves the roll-day key in place, so the start check will
     * not reroll until the day number changes.
     */
    private void cancelForTheNight() {
        this.psychoVillager.getPersistentData().m_128379_(LURK_ACTIVE_KEY, false);
    }

    private static boolean isSerialKiller(LivingEntity villager) {
        return villager.getPersistentData().m_128471_("serial_killer");
    }

    /**
     * A block counts only if its type is in WINDOW_BLOCKS and at least one of its six neighbours
     * passes m_280296_, so a pane with nothing around it is ignored.
     */
    private static boolean isWindowBlock(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (!WINDOW_BLOCKS.contains(state.m_60734_())) return false;
        return level.m_8055_(pos.m_7494_()).m_280296_() || level.m_8055_(pos.m_7495_()).m_280296_() || level.m_8055_(pos.m_122012_()).m_280296_() || level.m_8055_(pos.m_122019_()).m_280296_() || level.m_8055_(pos.m_122029_()).m_280296_() || level.m_8055_(pos.m_122024_()).m_280296_();
    }
}
