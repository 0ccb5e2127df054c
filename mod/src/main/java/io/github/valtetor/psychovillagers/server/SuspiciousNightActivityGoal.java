/*
 * Runs a per-villager AI goal that, on some nights, takes a villager out of its home while a
 * player is within 128 blocks. The villager walks between random reachable spots around its bed,
 * standing and looking around at each one, until a scheduled end tick. Scheduling lives in the
 * villager's persistent NBT. The start check schedules at most once per day number, picking a
 * start and end tick inside the night window. When the start tick arrives it rolls a probability
 * that depends on rain and on whether the villager is a serial killer. While the goal runs, the
 * tick alternates between walking to a target and standing at an anchor. Danger, a lost home,
 * repeated path failures, leaving the night window or passing the end tick call finish or cancel.
 * Both of these may store a quote memory and mark the day done. A static debug entry point forces
 * a short outing for every villager the level lists.
 */
package io.github.valtetor.psychovillagers.server;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.dialogue.QuoteRegistry;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthCopy;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthDimension;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoPersistence;
import io.github.valtetor.psychovillagers.villager.VillagerData;
import io.github.valtetor.psychovillagers.villager.VillagerMemory;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One instance exists per villager. Its fields hold only the movement state of the current outing.
 * The schedule itself lives in NBT, so it outlasts the instance.
 */
public class SuspiciousNightActivityGoal extends Goal {
    /**
     * Night bounds within the 24000-tick day cycle. A time counts as night from 13500 up to, but
     * not including, 23000.
     */
    public static final long NIGHT_START = 13500L;
    public static final long NIGHT_END = 23000L;
    /**
     * NIGHT_LENGTH is 9500 ticks.
     */
    private static final long NIGHT_LENGTH = NIGHT_END - NIGHT_START;
    /**
     * 9500 / 3 uses integer division, giving 3166. MAX_DURATION below is 4750, so an outing lasts
     * 3166 to 4750 ticks.
     */
    private static final long MIN_DURATION = NIGHT_LENGTH / 3;
    private static final long MAX_DURATION = NIGHT_LENGTH / 2;
    /**
     * scheduleRandomNight places the end of each outing at least this many ticks before NIGHT_END.
     */
    private static final long RETURN_BUFFER = 500L;
    /**
     * An outing must have at least this many ticks left when it starts. It must also have lasted
     * this long before a quote can be rolled.
     */
    private static final long MIN_EVENT_TICKS = 200L;
    /**
     * Length of a debug outing, which begins 20 ticks after prepareDebug runs.
     */
    private static final long DEBUG_DURATION = 2400L;
    /**
     * Outdoor targets are offset up to 12 blocks horizontally and 4 vertically from the search
     * center. Indoor targets use 4 horizontally and a fixed range of -1 to 1 vertically.
     */
    private static final int OUTDOOR_RADIUS = 12;
    private static final int OUTDOOR_VERTICAL = 4;
    private static final int INDOOR_RADIUS = 4;
    /**
     * Random positions tried per target search before giving up.
     */
    private static final int PATH_ATTEMPTS = 32;
    /**
     * hasPlayerNearby uses this radius as the hard-coded squared value 16384, which is 128 * 128.
     */
    private static final int PLAYER_RANGE = 128;
    /**
     * isDangerous uses the horizontal box size directly and compares distance against the squared
     * value 144, which is 12 * 12.
     */
    private static final double DANGER_RADIUS = 12.0;
    private static final double TARGETING_RADIUS = 32.0;
    private static final double WALK_SPEED = 0.5;
    private static final int STAND_MIN_TICKS = 200;
    private static final int STAND_MAX_TICKS = 600;
    private static final int LOOK_MIN_TICKS = 40;
    private static final int LOOK_MAX_TICKS = 100;
    /**
     * The stuck check runs on ticks whose game time modulo 20 is 0 or 1. Each still check adds 20
     * ticks, and reaching 80 counts as a path failure.
     */
    private static final int STUCK_CHECK_TICKS = 20;
    private static final int STUCK_LIMIT_TICKS = 80;
    /**
     * Walking to a single target longer than 600 ticks counts as a path failure. The third failure
     * cancels the outing.
     */
    private static final int MAX_WALK_TICKS = 600;
    private static final int MAX_PATH_FAILURES = 3;
    /**
     * Start probabilities rolled in rollAndStart, chosen by rain and serial-killer status.
     * Example: a serial killer on a dry night starts with chance 0.25.
     */
    private static final float RAIN_CHANCE_VILLAGER = 0.1F;
    private static final float RAIN_CHANCE_PSYCHO = 0.75F;
    private static final float DRY_CHANCE_VILLAGER = 0.025F;
    private static final float DRY_CHANCE_PSYCHO = 0.25F;
    /**
     * Chance that a finished outing stores a night-out quote memory.
     */
    private static final float QUOTE_CHANCE = 0.65F;
    /**
     * NBT keys for the schedule. The methods below repeat the same keys as string literals.
     */
    private static final String ACTIVE_KEY = "pv_night_activity_active";
    private static final String ROLL_DAY_KEY = "pv_night_activity_roll_day";
    private static final String DONE_DAY_KEY = "pv_night_activity_done_day";
    private static final String START_KEY = "pv_night_activity_start";
    private static final String UNTIL_KEY = "pv_night_activity_until";
    private static final String STARTED_AT_KEY = "pv_night_activity_started_at";
    private static final String QUOTE_ROLLED_KEY = "pv_night_activity_quote_rolled";
    /**
     * Static, so every goal instance shares it. isDebugForced compares it against the clock of
     * whatever level it is given.
     */
    private static long debugForceUntilGameTime;
    private final Villager villager;

    /**
     * Bed position found at start and used as the center for later target searches.
     */
    @Nullable
    private BlockPos home;
    /**
     * Current walk destination. It is null while standing.
     */
    @Nullable
    private BlockPos target;
    /**
     * Block beside the villager where it stands still between walks. A null or non-standable
     * anchor makes tickStanding cancel.
     */
    @Nullable
    private BlockPos standAnchor;
    /**
     * Selects whether the tick runs tickWalking or tickStanding.
     */
    private boolean walking;
    /**
     * Records whether the current target came from the indoor search rather than the outdoor one.
     */
    private boolean indoorFallback;
    /**
     * Countdown until the next target is chosen while standing.
     */
    private int standTicks;
    /**
     * Countdown until the next random look direction.
     */
    private int lookTicks;
    /**
     * Consecutive failures. Reaching a stand anchor resets it to zero.
     */
    private int pathFailures;
    /**
     * Accumulated still time from the stuck check, in ticks.
     */
    private int stuckTicks;
    /**
     * Ticks spent walking toward the current target.
     */
    private int walkTicks;
    /**
     * Tick of the last danger scan. Zero forces the first continuation check to scan.
     */
    private long lastDangerCheck;
    /**
     * Position at the previous stuck check, compared to measure movement.
     */
    private Vec3 lastPosition = Vec3.f_82478_;

    public SuspiciousNightActivityGoal(Villager villager) {
        this.villager = villager;
        // Claims both the MOVE and LOOK flags. Other goals that use either flag cannot run at the
        // same time as this one.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Start check. It rejects unsuitable villagers, then resumes an outing that is already active,
     * otherwise schedules and rolls tonight's outing. Day-bookkeeping NBT keys are written along
     * the way, even when it returns false.
     */
    public boolean m_8036_() {
        if (!(this.villager.m_9236_() instanceof ServerLevel level)) {
            return false;
        } else if (!this.villager.m_21224_() && !this.villager.m_213877_()) {
            // Excluded here and again in the continuation check: headless villagers, the m_6162_
            // case, wanderers, labyrinth copies and any villager in the labyrinth dimension.
            if (this.villager instanceof HeadlessVillagerEntity) {
                return false;
            } else if (!this.villager.m_6162_() && !WandererEventHandler.isWanderer(this.villager)) {
                if (!LabyrinthCopy.isCopy(this.villager) && !LabyrinthDimension.isLabyrinth(level)) {
                    if (!this.villager.m_20159_() && !this.villager.m_21523_() && !this.villager.m_35306_()) {
                        if (!this.villager.m_20069_() && !this.villager.m_6060_()) {
                            // When the config or purge mode turns the feature off, clearActive
                            // drops any pending or running schedule. done_day and roll_day stay as
                            // they are.
                            if (!isEnabled(this.villager)) {
                                clearActive(this.villager.getPersistentData());
                                return false;
                            } else if (PurgeConfig.enabled) {
                                clearActive(this.villager.getPersistentData());
                                return false;
                            } else {
                                CompoundTag data = this.villager.getPersistentData();
                                // The active flag persists in NBT, so an outing can resume in a
                                // fresh goal instance. If the flag is set but isActive fails,
                                // finish closes the outing out.
                                if (data.m_128471_("pv_night_activity_active")) {
                                    if (isActive(this.villager)) {
                                        return true;
                                    } else {
                                        this.finish(level);
                                        return false;
                                    }
                                } else if (!this.isNightWindow(level)) {
                                    return false;
                                } else if (!this.hasPlayerNearby(level)) {
                                    return false;
                                } else if (!this.hasValidHome(level)) {
                                    return false;
                                } else if (!this.isPsychoBlocked(level)) {
                                    // Debug mode skips the inside-or-sleeping requirement, so
                                    // villagers already outdoors can take part.
                                    boolean debug = isDebugForced(level);
                                    if (!debug && !this.isInsideOrSleeping(level)) {
                                        return false;
                                    } else {
                                        long now = level.m_46467_();
                                        long day = dayNumber(level);
                                        if (!debug) {
                                            // Type 4 is the NBT long tag. The schedule is created
                                            // only when no roll_day exists or it differs from
                                            // today's day number.
                                            if (!data.m_128425_("pv_night_activity_roll_day", 4)
                                                    || data.m_128454_("pv_night_activity_roll_day") != day) {
                                                // Only ticks whose game time modulo 20 is 0 or 1 may
                                                // roll a schedule. This keeps the checks in
                                                // canStartTonight infrequent.
                                                if (level.m_46467_() % 20L > 1L) {
                                                    return false;
                                                }

                                                if (!this.canStartTonight(level)) {
                                                    return false;
                                                }

                                                // If no start fits in what is left of tonight, the
                                                // day is marked done and roll_day is stored. Later
                                                // calls on this day then skip scheduling.
                                                if (!this.scheduleRandomNight(level, data, day)) {
                                                    markDone(data, day);
                                                    data.m_128356_("pv_night_activity_roll_day", day);
                                                    return false;
                                                }
                                            }

                                            if (isDone(data, day)) {
                                                return false;
                                            } else {
                                                // Waits until the scheduled start tick has been
                                                // reached. rollAndStart then makes the single
                                                // probability roll for tonight.
                                                long start = data.m_128454_("pv_night_activity_start");
                                                return start > 0L && now >= start ? this.rollAndStart(level, data, day, false) : false;
                                            }
                                        } else if (isDone(data, day)) {
                                            return false;
                                        } else {
                                            // A villager without a usable start tick gets a debug
                                            // schedule here. This covers villagers that debugRun
                                            // did not prepare.
                                            if (!data.m_128425_("pv_night_activity_start", 4)
                                                    || data.m_128454_("pv_night_activity_start") <= 0L) {
                                                prepareDebug(this.villager, level);
                                            }

                                            long start = data.m_128454_("pv_night_activity_start");
                                            return now < start ? false : this.rollAndStart(level, data, day, true);
                                        }
                                    }
                                } else {
                                    return false;
                                }
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Start. It resolves the home and wakes the villager, then sets up the first walk.
     */
    public void m_8056_() {
        ServerLevel level = (ServerLevel) this.villager.m_9236_();
        this.home = this.findValidHome(level);
        if (this.home == null) {
            // cancel only rewrites NBT. The goal actually stops at the next continuation check,
            // which finds the active flag cleared.
            this.cancel(level);
        } else {
            this.wake(level);
            // target is usually null here because the stop method clears it. An old target is
            // reused only if it is still standable and still has a path.
            if ((this.target == null || !this.isStandable(level, this.target) || this.pathTo(level, this.target) == null) && !this.chooseInitialTarget(level)) {
                this.cancel(level);
            } else {
                // f_26370_ is the memory this goal writes WalkTarget values into. Clearing it and
                // the other two memories, and stopping navigation, removes any earlier movement
                // order before the goal sets its own.
                Brain<?> brain = this.villager.m_6274_();
                brain.m_21936_(MemoryModuleType.f_26370_);
                brain.m_21936_(MemoryModuleType.f_26377_);
                brain.m_21936_(MemoryModuleType.f_26371_);
                this.villager.m_21573_().m_26573_();
                this.walking = true;
                this.walkTicks = 0;
                this.stuckTicks = 0;
                this.pathFailures = 0;
                this.lastPosition = this.villager.m_20182_();
                // Zero makes the first continuation check run the danger scan right away.
                this.lastDangerCheck = 0L;
                this.applyWalkTarget();
            }
        }
    }

    /**
     * Continuation check. Each failed condition ends the outing through finish or cancel. Natural
     * endings call finish; interruptions call cancel.
     */
    public boolean m_8045_() {
        if (!(this.villager.m_9236_() instanceof ServerLevel level)) {
            return false;
        } else {
            CompoundTag data = this.villager.getPersistentData();
            // This is also how cancel and finish called from start or tick take effect: they clear
            // the flag, and this check then returns false.
            if (!data.m_128471_("pv_night_activity_active")) {
                return false;
            } else if (!isActive(this.villager)) {
                this.finish(level);
                return false;
            } else if (!this.villager.m_21224_() && !this.villager.m_213877_()) {
                if (!this.isNightWindow(level)) {
                    this.finish(level);
                    return false;
                } else {
                    // The end tick comes from scheduleRandomNight or prepareDebug. Reaching it is
                    // a normal finish.
                    long until = data.m_128454_("pv_night_activity_until");
                    if (until <= 0L || level.m_46467_() >= until) {
                        this.finish(level);
                        return false;
                    } else if (!isEnabled(this.villager) || PurgeConfig.enabled) {
                        this.cancel(level);
                        return false;
                    } else if (!this.hasPlayerNearby(level)) {
                        this.cancel(level);
                        return false;
                    } else if (!this.villager.m_20159_() && !this.villager.m_21523_() && !this.villager.m_35306_() && !this.villager.m_20069_() && !this.villager.m_6060_()) {
                        if (!this.villager.m_6162_() && !WandererEventHandler.isWanderer(this.villager) && !LabyrinthCopy.isCopy(this.villager) && !LabyrinthDimension.isLabyrinth(level) && !(this.villager instanceof HeadlessVillagerEntity)) {
                            Brain<?> brain = this.villager.m_6274_();
                            // Any of these three brain activities being active interrupts the
                            // outing.
                            if (!brain.m_21954_(Activity.f_37984_) && !brain.m_21954_(Activity.f_37985_) && !brain.m_21954_(Activity.f_37987_)) {
                                if (!this.hasValidHome(level)) {
                                    this.cancel(level);
                                    return false;
                                } else {
                                    long now = level.m_46467_();
                                    // Limits the danger scan to once every 20 ticks of game time.
                                    if (now - this.lastDangerCheck >= 20L) {
                                        this.lastDangerCheck = now;
                                        if (this.isDangerous(level)) {
                                            this.cancel(level);
                                            return false;
                                        }
                                    }

                                    return true;
                                }
                            } else {
                                this.cancel(level);
                                return false;
                            }
                        } else {
                            this.cancel(level);
                            return false;
                        }
                    } else {
                        this.cancel(level);
                        return false;
                    }
                }
            } else {
                this.cancel(level);
                return false;
            }
        }
    }

    /**
     * Wakes the villager on every tick, so it cannot fall back asleep mid-outing, then runs the
     * current phase.
     */
    public void m_8037_() {
        ServerLevel level = (ServerLevel) this.villager.m_9236_();
        this.wake(level);
        if (this.walking) {
            this.tickWalking(level);
        } else {
            this.tickStanding(level);
        }
    }

    /**
     * Stop. It drops the movement memories, navigation, target and anchor. It leaves the NBT
     * schedule and home alone, and the next start resets the counters.
     */
    public void m_8041_() {
        Brain<?> brain = this.villager.m_6274_();
        brain.m_21936_(MemoryModuleType.f_26370_);
        brain.m_21936_(MemoryModuleType.f_26377_);
        brain.m_21936_(MemoryModuleType.f_26371_);
        this.villager.m_21573_().m_26573_();
        this.target = null;
        this.standAnchor = null;
        this.walking = false;
    }

    /**
     * Walks toward target. Arriving switches to standing; giving up goes through failPath.
     */
    private void tickWalking(ServerLevel level) {
        if (this.target == null && !this.chooseNextTarget(level)) {
            this.cancel(level);
        } else {
            Vec3 center = Vec3.m_82539_(this.target);
            // Arrival means a block distance of at most 1, or a squared distance to the block
            // center within 2.25, which is 1.5 blocks.
            if (this.villager.m_20183_().m_123333_(this.target) > 1 && !(this.villager.m_20238_(center) <= 2.25D)) {
                // The walk target is reapplied every tick, so brain behaviors cannot replace it
                // for long.
                this.applyWalkTarget();
                // Looks at a point one block above the target's center.
                this.villager.m_21563_().m_24950_(center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 30.0F, 30.0F);
                ++this.walkTicks;
                // After a 10-tick grace period, idle navigation before arrival is treated as a
                // failed path.
                if (this.walkTicks > 10 && this.villager.m_21573_().m_26571_()) {
                    this.failPath(level);
                } else {
                    if (level.m_46467_() % STUCK_CHECK_TICKS <= 1L) {
                        Vec3 position = this.villager.m_20182_();
                        // 0.25 is the squared distance, so moving under 0.5 blocks since the last
                        // check counts as stuck.
                        if (position.m_82557_(this.lastPosition) < 0.25D) {
                            this.stuckTicks += STUCK_CHECK_TICKS;
                        } else {
                            this.stuckTicks = 0;
                        }

                        this.lastPosition = position;
                        if (this.stuckTicks >= STUCK_LIMIT_TICKS) {
                            this.failPath(level);
                            return;
                        }
                    }

                    if (this.walkTicks >= MAX_WALK_TICKS) {
                        this.failPath(level);
                    }

                }
            } else {
                this.startStanding(level);
            }
        }
    }

    /**
     * Standing phase. It holds the villager at the anchor, glances around, and picks a new target
     * when the stand timer runs out.
     */
    private void tickStanding(ServerLevel level) {
        if (this.standAnchor != null && this.isStandable(level, this.standAnchor)) {
            // walking can only be true here if a target search failed to set it up. In that case
            // the stand is restarted from the current position.
            if (this.walking) {
                this.startStanding(level);
            } else {
                Brain<?> brain = this.villager.m_6274_();
                // A WalkTarget at the anchor with speed 0 and distance 0 is rewritten each tick to
                // pin the villager's walk target in place.
                brain.m_21879_(MemoryModuleType.f_26370_, new WalkTarget(Vec3.m_82539_(this.standAnchor), 0.0F, 0));
                --this.lookTicks;
                if (this.lookTicks <= 0) {
                    // The next glance comes after 40 to 100 ticks.
                    this.lookTicks = LOOK_MIN_TICKS + this.villager.m_217043_().m_188503_(LOOK_MAX_TICKS - LOOK_MIN_TICKS + 1);
                    // Glance offsets are about -4 to 4 horizontally and -1 to 2 vertically from
                    // the eye position.
                    double dx = this.villager.m_217043_().m_188500_() * 8.0D - 4.0D;
                    double dy = this.villager.m_217043_().m_188500_() * 3.0D - 1.0D;
                    double dz = this.villager.m_217043_().m_188500_() * 8.0D - 4.0D;
                    this.villager.m_21563_().m_24950_(this.villager.m_20185_() + dx, this.villager.m_20188_() + dy, this.villager.m_20189_() + dz, 20.0F, 20.0F);
                }

                --this.standTicks;
                // A failed search here counts as a path failure. Three failures in a row cancel
                // the outing.
                if (this.standTicks <= 0 && !this.chooseNextTarget(level)) {
                    this.failPath(level);
                }

            }
        } else {
            this.cancel(level);
        }
    }

    /**
     * Picks a standable block beside the current position as the anchor. Arrival resets the
     * failure counter, and the stand lasts 200 to 600 ticks.
     */
    private void startStanding(ServerLevel level) {
        this.standAnchor = this.findStandAnchor(level, this.villager.m_20183_());
        if (this.standAnchor == null) {
            this.failPath(level);
        } else {
            this.walking = false;
            this.walkTicks = 0;
            this.stuckTicks = 0;
            this.pathFailures = 0;
            this.standTicks = STAND_MIN_TICKS + this.villager.m_217043_().m_188503_(STAND_MAX_TICKS - STAND_MIN_TICKS + 1);
            this.lookTicks = 0;
            this.target = null;
            this.villager.m_6274_().m_21879_(MemoryModuleType.f_26370_, new WalkTarget(Vec3.m_82539_(this.standAnchor), 0.0F, 0));
        }
    }

    /**
     * Counts a failure and clears the current target. If tries remain, it searches for a new
     * target.
     */
    private void failPath(ServerLevel level) {
        ++this.pathFailures;
        this.target = null;
        // Example: the first and second failures try chooseNextTarget; the third cancels
        // immediately.
        this.walking = false;
        this.standAnchor = null;
        if (this.pathFailures >= MAX_PATH_FAILURES) {
            this.cancel(level);
        } else if (!this.chooseNextTarget(level)) {
            if (this.pathFailures >= MAX_PATH_FAILURES) {
                this.cancel(level);
            } else {
                // With no target available, the villager stands in place for 100 ticks. If no
                // neighbour is standable, the anchor is null and the next standing tick cancels.
                this.walking = false;
                this.standAnchor = this.findStandAnchor(level, this.villager.m_20183_());
                this.standTicks = 100;
            }
        }
    }

    /**
     * Searches outdoors around home first, then indoors around home. It returns false only when
     * both searches come up empty.
     */
    private boolean chooseNextTarget(ServerLevel level) {
        if (this.home == null) {
            return false;
        } else {
            BlockPos next = this.findOutdoorTarget(level, this.home, this.isRaining(level));
            if (next != null) {
                this.indoorFallback = false;
                return this.startWalkingTo(next);
            } else {
                next = this.findIndoorTarget(level, this.home);
                if (next != null) {
                    this.indoorFallback = true;
                    return this.startWalkingTo(next);
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Like chooseNextTarget, but in debug mode a villager already outside searches around itself.
     * Outside debug mode, an outdoor target is accepted only if a path to home also exists.
     */
    private boolean chooseInitialTarget(ServerLevel level) {
        if (this.home == null) {
            return false;
        } else {
            boolean debug = isDebugForced(level);
            BlockPos center = debug && !this.isInsideOrSleeping(level) ? this.villager.m_20183_() : this.home;
            BlockPos outdoor = this.findOutdoorTarget(level, center, this.isRaining(level));
            if (outdoor != null && (debug || this.pathTo(level, this.home) != null)) {
                this.indoorFallback = false;
                return this.startWalkingTo(outdoor);
            } else {
                BlockPos indoor = this.findIndoorTarget(level, this.home);
                if (indoor != null) {
                    this.indoorFallback = true;
                    return this.startWalkingTo(indoor);
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Always returns true, so callers can return its result directly after a successful search.
     */
    private boolean startWalkingTo(BlockPos pos) {
        this.target = pos;
        this.walking = true;
        this.walkTicks = 0;
        this.stuckTicks = 0;
        this.lastPosition = this.villager.m_20182_();
        this.applyWalkTarget();
        return true;
    }

    /**
     * Speed 0.5 with close-enough distance 1, matching the arrival test in tickWalking.
     */
    private void applyWalkTarget() {
        if (this.walking && this.target != null) {
            this.villager.m_6274_().m_21879_(MemoryModuleType.f_26370_, new WalkTarget(Vec3.m_82539_(this.target), 0.5F, 1));
        }
    }

    /**
     * Leaves the m_5803_ state through m_5796_ and forces the STANDING pose. A leftover SLEEPING
     * pose is also corrected on its own.
     */
    private void wake(ServerLevel level) {
        if (this.villager.m_5803_()) {
            this.villager.m_5796_();
            this.villager.m_20124_(Pose.STANDING);
            this.villager.m_21573_().m_26573_();
        }

        if (this.villager.m_20089_() == Pose.SLEEPING) {
            this.villager.m_20124_(Pose.STANDING);
        }

    }

    /**
     * Nightly gate, checked before scheduling and again when the start tick arrives. An ordinary
     * villager qualifies only if a serial killer other than itself is near its home.
     */
    private boolean canStartTonight(ServerLevel level) {
        BlockPos validHome = this.findValidHome(level);
        if (validHome == null) {
            return false;
        } else if (!this.hasPlayerNearby(level)) {
            return false;
        } else if (!this.isInsideOrSleeping(level)) {
            return false;
        } else if (this.isDangerous(level)) {
            return false;
        } else if (this.isPsychoBlocked(level)) {
            return false;
        } else {
            return PsychoDataUtil.isSerialKiller(this.villager) || this.hasPsychoNearby(level, validHome);
        }
    }

    /**
     * Starts tonight's outing if the schedule is current and the roll succeeds. Every refusal
     * marks the day done, so a villager gets one roll per day.
     */
    private boolean rollAndStart(ServerLevel level, CompoundTag data, long day, boolean debug) {
        long now = level.m_46467_();
        long start = data.m_128454_("pv_night_activity_start");
        long until = data.m_128454_("pv_night_activity_until");
        // Requires start <= now < until, with start positive.
        if (start > 0L && until > now && !(now < start)) {
            if (!debug && !this.canStartTonight(level)) {
                markDone(data, day);
                return false;
            } else if (debug && !this.hasValidHome(level)) {
                markDone(data, day);
                return false;
            } else {
                boolean raining = this.isRaining(level);
                boolean psycho = PsychoDataUtil.isSerialKiller(this.villager);
                float chance;
                if (debug) {
                    chance = 1.0F;
                } else if (raining) {
                    chance = psycho ? RAIN_CHANCE_PSYCHO : RAIN_CHANCE_VILLAGER;
                } else {
                    chance = psycho ? DRY_CHANCE_PSYCHO : DRY_CHANCE_VILLAGER;
                }

                // The random draw must fall below chance. Example: a plain villager in rain needs
                // a draw below 0.1. Debug uses 1.0, which any draw below 1 passes.
                if (this.villager.m_217043_().m_188501_() >= chance) {
                    markDone(data, day);
                    return false;
                } else if (until - now < MIN_EVENT_TICKS) {
                    markDone(data, day);
                    return false;
                } else {
                    // started_at lets maybeRollQuote measure how long the outing ran.
                    data.m_128379_("pv_night_activity_active", true);
                    data.m_128356_("pv_night_activity_started_at", now);
                    data.m_128379_("pv_night_activity_quote_rolled", false);
                    data.m_128356_("pv_night_activity_done_day", -1L);
                    return true;
                }
            }
        } else {
            markDone(data, day);
            return false;
        }
    }

    /**
     * Picks a random duration and a start tick inside tonight's window, so the end falls at least
     * RETURN_BUFFER before NIGHT_END.
     */
    private boolean scheduleRandomNight(ServerLevel level, CompoundTag data, long day) {
        long now = level.m_46467_();
        long nowDayTime = level.m_46468_() % 24000L;
        long duration = MIN_DURATION + this.villager.m_217043_().m_188503_((int) (MAX_DURATION - MIN_DURATION + 1L));
        // latestStart ranges from 17750 (duration 4750) to 19334 (duration 3166).
        long latestStart = NIGHT_END - duration - RETURN_BUFFER;
        if (latestStart < NIGHT_START) {
            return false;
        } else {
            // Example: nowDayTime 20000 and duration 4000 give latestStart 18500, which is earlier
            // than 20000, so the schedule fails.
            long earliestStart = Math.max(nowDayTime, NIGHT_START);
            if (earliestStart > latestStart) {
                return false;
            } else {
                long startDayTime = earliestStart + this.villager.m_217043_().m_188503_((int) (latestStart - earliestStart + 1L));
                // Converts the day-cycle start to an absolute tick. Example: now = 100000 at day
                // time 14000 with startDayTime 16000 gives start 102000, and a duration of 4000
                // gives until 106000.
                long start = now + (startDayTime - nowDayTime);
                long until = start + duration;
                data.m_128356_("pv_night_activity_roll_day", day);
                data.m_128356_("pv_night_activity_start", start);
                data.m_128356_("pv_night_activity_until", until);
                data.m_128379_("pv_night_activity_active", false);
                data.m_128356_("pv_night_activity_done_day", -1L);
                data.m_128356_("pv_night_activity_started_at", 0L);
                data.m_128379_("pv_night_activity_quote_rolled", false);
                return true;
            }
        }
    }

    /**
     * Normal end. It performs the same steps as cancel.
     */
    private void finish(ServerLevel level) {
        this.maybeRollQuote(level);
        CompoundTag data = this.villager.getPersistentData();
        markDone(data, dayNumber(level));
    }

    private void cancel(ServerLevel level) {
        this.maybeRollQuote(level);
        CompoundTag data = this.villager.getPersistentData();
        markDone(data, dayNumber(level));
    }

    /**
     * Rolls a night-out quote at most once per outing, and only after the outing has run at least
     * MIN_EVENT_TICKS.
     */
    private void maybeRollQuote(ServerLevel level) {
        CompoundTag data = this.villager.getPersistentData();
        if (!data.m_128471_("pv_night_activity_quote_rolled")) {
            long startedAt = data.m_128454_("pv_night_activity_started_at");
            if (startedAt > 0L && level.m_46467_() - startedAt >= MIN_EVENT_TICKS) {
                // The flag is set before the day check, so a mismatch still uses up the roll. A
                // day number that differs from roll_day stores no quote.
                data.m_128379_("pv_night_activity_quote_rolled", true);
                if (dayNumber(level) != data.m_128454_("pv_night_activity_roll_day")) {
                    return;
                }

                // Example: a draw of 0.4 is below 0.65, so a random quote ID from NIGHT_OUT_QUOTES
                // is saved to the villager's memory with the current tick.
                if (!(this.villager.m_217043_().m_188501_() >= QUOTE_CHANCE)) {
                    String quoteId = QuoteRegistry.NIGHT_OUT_QUOTES[this.villager.m_217043_().m_188503_(QuoteRegistry.NIGHT_OUT_QUOTES.length)];
                    VillagerMemory memory = VillagerData.getMemory(this.villager);
                    memory.addQuoteMemory(quoteId, level.m_46467_());
                    VillagerData.saveMemory(this.villager);
                }
            }
        }
    }

    /**
     * Ends the outing for this day. It leaves roll_day in place, so the start check neither
     * reschedules nor restarts today.
     */
    private static void markDone(CompoundTag data, long day) {
        data.m_128379_("pv_night_activity_active", false);
        data.m_128356_("pv_night_activity_done_day", day);
        data.m_128473_("pv_night_activity_start");
        data.m_128473_("pv_night_activity_until");
    }

    /**
     * Unlike markDone, it sets no done day. roll_day still stops a reroll on the current day, and
     * without a start key no outing begins.
     */
    private static void clearActive(CompoundTag data) {
        data.m_128379_("pv_night_activity_active", false);
        data.m_128473_("pv_night_activity_start");
        data.m_128473_("pv_night_activity_until");
    }

    /**
     * Type 4 is the NBT long tag. A done_day of -1 never matches a day number.
     */
    private static boolean isDone(CompoundTag data, long day) {
        return data.m_128425_("pv_night_activity_done_day", 4) && data.m_128454_("pv_night_activity_done_day") == day;
    }

    /**
     * Serial killers and ordinary villagers have separate config switches.
     */
    private static boolean isEnabled(Villager villager) {
        return PsychoDataUtil.isSerialKiller(villager) ? CommonConfig.NIGHT_ACTIVITY_ENABLED_PSYCHO.get() : CommonConfig.NIGHT_ACTIVITY_ENABLED_VILLAGER.get();
    }

    /**
     * Public static check from NBT alone. It needs the active flag, an end tick still in the
     * future, and a time inside the night window.
     */
    public static boolean isActive(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        if (!data.m_128471_("pv_night_activity_active")) {
            return false;
        } else {
            long until = data.m_128454_("pv_night_activity_until");
            if (until > 0L && villager.m_9236_().m_46467_() < until) {
                long time = villager.m_9236_().m_46468_() % 24000L;
                return time >= NIGHT_START && time < NIGHT_END;
            } else {
                return false;
            }
        }
    }

    public static boolean isNightWindow(ServerLevel level) {
        long time = level.m_46468_() % 24000L;
        return time >= NIGHT_START && time < NIGHT_END;
    }

    /**
     * Day number is the day-cycle clock divided by 24000. The night window 13500 to 23000 falls
     * within a single day number.
     */
    private static long dayNumber(ServerLevel level) {
        return level.m_46468_() / 24000L;
    }

    /**
     * Compares squared distance with 16384, which is 128 blocks. Only players passing the m_6084_
     * check count.
     */
    private boolean hasPlayerNearby(ServerLevel level) {
        double rangeSqr = 16384.0;

        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_6084_() && player.m_20280_(this.villager) <= rangeSqr) {
                return true;
            }
        }

        return false;
    }

    /**
     * True in the m_5803_ state, or when the m_45527_ check fails at the villager's block.
     */
    private boolean isInsideOrSleeping(ServerLevel level) {
        return this.villager.m_5803_() || !level.m_45527_(this.villager.m_20183_());
    }

    private boolean isRaining(ServerLevel level) {
        return level.m_46471_() && level.m_204166_(this.villager.m_20183_()).m_203334_().m_264473_();
    }

    /**
     * Reads the f_26359_ memory. It accepts the position only in this dimension, in a loaded
     * chunk, and holding a block tagged f_13038_.
     */
    @Nullable
    private BlockPos findValidHome(ServerLevel level) {
        GlobalPos global = this.villager.m_6274_().m_21952_(MemoryModuleType.f_26359_).orElse(null);
        if (global != null && global.m_122640_().equals(level.m_46472_())) {
            if (!level.m_46749_(global.m_122646_())) {
                return null;
            } else {
                BlockState state = level.m_8055_(global.m_122646_());
                if (!state.m_204336_(BlockTags.f_13038_)) {
                    return null;
                } else if (state.m_61143_(BedBlock.f_49441_)) {
                    // When the bed's f_49441_ property is set, it counts as home only if the
                    // villager is in the m_5803_ state with its m_21257_ position equal to this
                    // bed.
                    boolean ownBed = this.villager.m_5803_() && this.villager.m_21257_().map(global.m_122646_()::equals).orElse(false);
                    if (!ownBed) {
                        return null;
                    }

                    return global.m_122646_();
                } else {
                    return global.m_122646_();
                }
            }
        } else {
            return null;
        }
    }

    private boolean hasValidHome(ServerLevel level) {
        return this.findValidHome(level) != null;
    }

    /**
     * Ordinary villagers, and serial killers without a killer goal, are never blocked. A hunting
     * killer is blocked.
     */
    private boolean isPsychoBlocked(ServerLevel level) {
        if (!PsychoDataUtil.isSerialKiller(this.villager)) {
            return false;
        } else {
            PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(this.villager);
            if (goal == null) {
                return false;
            } else if (goal.isHunting()) {
                return true;
            } else {
                // Also blocked once the next-murder tick has been reached. prepareDebug pushes
                // that tick 24000 ahead, so debug outings are not blocked by it.
                return goal.getNextMurderAllowedAfterTick() <= level.m_46467_();
            }
        }
    }

    private boolean hasPsychoNearby(ServerLevel level, @Nullable BlockPos home) {
        if (home == null) {
            return false;
        } else if (PsychoDataUtil.isSerialKiller(this.villager)) {
            return true;
        } else {
            // Search box of plus or minus 80 blocks horizontally and 32 vertically around home.
            AABB area = new AABB(home.m_123341_() - 80.0, home.m_123342_() - 32.0D, home.m_123343_() - 80.0, home.m_123341_() + 80.0, home.m_123342_() + 32.0D, home.m_123343_() + 80.0);

            for (Villager other : level.m_45976_(Villager.class, area)) {
                // Counts other serial killers only, leaving out headless villagers, labyrinth
                // copies and wanderers.
                if (other != this.villager && !other.m_213877_() && other.m_6084_() && !(other instanceof HeadlessVillagerEntity) && !LabyrinthCopy.isCopy(other) && !WandererEventHandler.isWanderer(other) && PsychoDataUtil.isSerialKiller(other)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Danger means any of the following: a non-null m_21188_ value, any of three brain memories
     * present, a live monster within 12 blocks, or any monster or mob targeting this villager.
     */
    private boolean isDangerous(ServerLevel level) {
        if (this.villager.m_21188_() != null) {
            return true;
        } else {
            Brain<?> brain = this.villager.m_6274_();
            if (!brain.m_21874_(MemoryModuleType.f_26381_) && !brain.m_21874_(MemoryModuleType.f_26382_) && !brain.m_21874_(MemoryModuleType.f_26323_)) {
                AABB monsterArea = this.villager.m_20191_().m_82377_(DANGER_RADIUS, 8.0D, DANGER_RADIUS);

                for (Monster monster : level.m_45976_(Monster.class, monsterArea)) {
                    if (!monster.m_213877_() && monster.m_6084_()) {
                        // 144 is 12 squared. The box alone also holds monsters at its corners or
                        // up to 8 blocks vertically, so those only count here if they target the
                        // villager.
                        if (monster.m_20280_(this.villager) <= 144.0) {
                            return true;
                        }

                        if (monster.m_5448_() == this.villager) {
                            return true;
                        }
                    }
                }

                AABB targetingArea = this.villager.m_20191_().m_82377_(TARGETING_RADIUS, 16.0D, TARGETING_RADIUS);

                // A wider 32-block box catches any mob, not only monsters, whose m_5448_ is this
                // villager.
                for (Mob mob : level.m_45976_(Mob.class, targetingArea)) {
                    if (mob != this.villager && !mob.m_213877_() && mob.m_6084_() && mob.m_5448_() == this.villager) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Up to 32 random spots around center. A spot needs standing room, a passing m_45527_ check
     * above the head block, and a path. When it is raining, it also needs m_46758_ to hold at the
     * spot.
     */
    @Nullable
    private BlockPos findOutdoorTarget(ServerLevel level, BlockPos center, boolean raining) {
        for(int attempt = 0; attempt < PATH_ATTEMPTS; ++attempt) {
            int dx = this.villager.m_217043_().m_188503_(OUTDOOR_RADIUS * 2 + 1) - OUTDOOR_RADIUS;
            int dz = this.villager.m_217043_().m_188503_(OUTDOOR_RADIUS * 2 + 1) - OUTDOOR_RADIUS;
            int dy = this.villager.m_217043_().m_188503_(OUTDOOR_VERTICAL * 2 + 1) - OUTDOOR_VERTICAL;
            BlockPos pos = center.m_7918_(dx, dy, dz);
            if (level.m_46749_(pos) && this.isStandable(level, pos) && level.m_45527_(pos.m_7494_()) && (!raining || level.m_46758_(pos)) && this.pathTo(level, pos) != null) {
                return pos;
            }
        }

        return null;
    }

    /**
     * Up to 32 spots within 4 blocks of home, one level up or down, that fail the m_45527_ check
     * above the head block and have a path.
     */
    @Nullable
    private BlockPos findIndoorTarget(ServerLevel level, BlockPos home) {
        for(int attempt = 0; attempt < PATH_ATTEMPTS; ++attempt) {
            int dx = this.villager.m_217043_().m_188503_(INDOOR_RADIUS * 2 + 1) - INDOOR_RADIUS;
            int dz = this.villager.m_217043_().m_188503_(INDOOR_RADIUS * 2 + 1) - INDOOR_RADIUS;
            int dy = this.villager.m_217043_().m_188503_(3) - 1;
            BlockPos pos = home.m_7918_(dx, dy, dz);
            if (level.m_46749_(pos) && this.isStandable(level, pos) && !level.m_45527_(pos.m_7494_()) && this.pathTo(level, pos) != null) {
                return pos;
            }
        }

        return null;
    }

    /**
     * Feet and head blocks need empty collision shapes and no fluid. The block below needs a
     * non-empty collision shape and no fluid.
     */
    private boolean isStandable(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) {
            return false;
        } else {
            BlockState feet = level.m_8055_(pos);
            BlockState head = level.m_8055_(pos.m_7494_());
            if (!feet.m_60812_(level, pos).m_83281_()) {
                return false;
            } else if (!head.m_60812_(level, pos.m_7494_()).m_83281_()) {
                return false;
            } else if (!feet.m_60819_().m_76178_() || !head.m_60819_().m_76178_()) {
                return false;
            } else {
                BlockState ground = level.m_8055_(pos.m_7495_());
                if (ground.m_60812_(level, pos.m_7495_()).m_83281_()) {
                    return false;
                } else {
                    return ground.m_60819_().m_76178_();
                }
            }
        }
    }

    /**
     * Asks navigation for a path with accuracy 1. It keeps the path only if it passes the m_77403_
     * check, and returns null for unloaded positions.
     */
    @Nullable
    private Path pathTo(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) {
            return null;
        } else {
            PathNavigation navigation = this.villager.m_21573_();
            Path path = navigation.m_7864_(pos, 1);
            return path != null && path.m_77403_() ? path : null;
        }
    }

    /**
     * Returns the first standable horizontal neighbour in Direction.Plane.HORIZONTAL order, or
     * null if none is standable.
     */
    @Nullable
    private BlockPos findStandAnchor(ServerLevel level, BlockPos center) {
        for(Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos pos = center.m_121945_(direction);
            if (this.isStandable(level, pos)) {
                return pos;
            }
        }

        return null;
    }

    /**
     * Debug command. It moves the clock to the start of tonight's night window and turns on debug
     * mode for 24000 game ticks. It then gives each villager the level lists a schedule starting
     * in 20 ticks.
     */
    public static int debugRun(CommandSourceStack source) {
        ServerLevel level = source.m_81377_().m_129783_();
        long day = level.m_46468_() / 24000L;
        // Example: a day-cycle time of 30000 gives day 1, so the time is set to 24000 + 13500 =
        // 37500.
        level.m_8615_(day * 24000L + NIGHT_START);
        debugForceUntilGameTime = level.m_46467_() + 24000L;

        for(Entity entity : level.m_8583_()) {
            if (entity instanceof Villager villager) {
                prepareDebug(villager, level);
            }
        }

        return 1;
    }

    /**
     * Writes a fresh schedule that bypasses scheduleRandomNight. For serial killers it also clears
     * panic and chase state and pushes the next murder a day ahead, so isPsychoBlocked does not
     * stop the outing.
     */
    private static void prepareDebug(Villager villager, ServerLevel level) {
        long now = level.m_46467_();
        long day = level.m_46468_() / 24000L;
        CompoundTag data = villager.getPersistentData();
        data.m_128356_("pv_night_activity_roll_day", day);
        data.m_128356_("pv_night_activity_start", now + 20L);
        data.m_128356_("pv_night_activity_until", now + 20L + DEBUG_DURATION);
        data.m_128379_("pv_night_activity_active", false);
        data.m_128356_("pv_night_activity_done_day", -1L);
        data.m_128356_("pv_night_activity_started_at", 0L);
        data.m_128379_("pv_night_activity_quote_rolled", false);
        if (PsychoDataUtil.isSerialKiller(villager)) {
            PsychoKillerGoal.resetPanic(villager);
            PsychoKillerGoal killer = PsychoKillerGoal.getKillerMurderGoal(villager);
            if (killer != null) {
                killer.clearChaseState();
                killer.setNextMurderAllowedAfterTick(now + 24000L);
            }

            PsychoPersistence persistence = new PsychoPersistence(villager);
            persistence.resetChaseState();
            persistence.clearChaseTimers();
        }

    }

    /**
     * Compares this level's game time with the single shared deadline set by debugRun.
     */
    private static boolean isDebugForced(ServerLevel level) {
        return level.m_46467_() < debugForceUntilGameTime;
    }
}
