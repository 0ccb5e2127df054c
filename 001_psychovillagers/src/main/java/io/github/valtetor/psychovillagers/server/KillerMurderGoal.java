/*
 * Drives a villager flagged "serial_killer" through picking, stalking, chasing and striking a
 * victim, as a Goal whose overrides run in the order m_8036_ (gate and pick), m_8056_ (start),
 * m_8037_ (each tick) and m_8041_ (stop and reset). chooseTarget filters nearby entities and hands
 * them to selectTargetWeighted, which keeps the best candidate per category and makes a weighted
 * random pick. Rest between acts is held in nextMurderActTick and mirrored into the villager's
 * persistent data so the constructor can restore it. rollAttackDayTime sets the time of night
 * after which m_8036_ may fire. Nearby killers share state by writing each other's fields
 * directly, found through getKillerMurderGoal.
 */
package io.github.valtetor.psychovillagers.server;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.common.DownedMobData;
import io.github.valtetor.psychovillagers.common.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.common.IAnimalCorpse;
import io.github.valtetor.psychovillagers.common.ModSounds;
import io.github.valtetor.psychovillagers.common.ObservationUtil;
import io.github.valtetor.psychovillagers.common.PlayerDataUtil;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.PlayVillagerScreamSoundPacket;
import io.github.valtetor.psychovillagers.network.stc.PsychoCapabilitySyncPacket;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

public class KillerMurderGoal extends Goal {
    /**
     * Key under which nextMurderActTick is written to the villager's persistent data; the
     * constructor reads it back, and chooseTarget writes it on allies.
     */
    public static final String NEXT_MURDER_ACT_TIME_TICK = "next_murder_plan_time_tick";
    /**
     * These config values are copied once, when the class is initialised, so later changes to
     * CommonConfig are not seen by goals that already exist.
     */
    public static int PLAYER_KILL_REST_TIME = CommonConfig.PLAYER_KILL_REST_TIME.get();
    public static int VILLAGER_KILL_REST_TIME = CommonConfig.VILLAGER_KILL_REST_TIME.get();
    public static int OTHER_KILL_REST_TIME = CommonConfig.OTHER_KILL_REST_TIME.get();
    public static int FIRST_ASSIGN_MAX_REST_TIME = CommonConfig.FIRST_ASSIGN_MAX_REST_TIME.get();
    public static int BABY_NO_TARGET_REST_TIME = CommonConfig.BABY_NO_TARGET_REST_TIME.get();
    public static int FAILED_CHASE_REST_TIME = CommonConfig.FAILED_CHASE_REST_TIME.get();
    /**
     * Probability, checked once per player candidate in getBonusTargetChance, of adding 2 to that
     * player's weight multiplier.
     */
    public static double RANDOM_URGE_ATTACK_PLAYER = CommonConfig.RANDOM_URGE_ATTACK_PLAYER.get();
    /**
     * Per-category weights applied in selectTargetWeighted to the best animal, villager and player
     * before the random roll.
     */
    public static float ANIMAL_ATTACK_MULTIPLIER = CommonConfig.ANIMAL_ATTACK_MULTIPLIER.get().floatValue();
    public static float VILLAGER_ATTACK_MULTIPLIER = CommonConfig.VILLAGER_ATTACK_MULTIPLIER.get().floatValue();
    public static float PLAYER_ATTACK_MULTIPLIER = CommonConfig.PLAYER_ATTACK_MULTIPLIER.get().floatValue();
    private final Villager psychoVillager;
    private LivingEntity target;
    /**
     * Set to 20 after a landed hit and lowered by one each tick; m_8037_ only re-paths while it is
     * at most 10, so the villager pauses about ten ticks after each hit.
     */
    private int attackCooldownTicks = 0;
    /**
     * Tick before which m_8036_ refuses to start; it is compared with m_46467_, and zero means no
     * rest is pending.
     */
    private long nextMurderActTick = 0;
    /**
     * Decides whether elapsed ticks go into chaseTime or stalkingTime; once true it stays true
     * until m_8041_.
     */
    private boolean chasingVictim = false;
    private boolean isArmed = false;
    /**
     * Set only when this goal put the hoe in the main hand, so m_8041_ empties that hand only if
     * the goal filled it.
     */
    private boolean wasGivenWeapon = false;
    private boolean firstAttackHappen = false;
    private boolean firstApproachHappen = false;
    /**
     * m_8037_ stops the goal with FAILED_CHASE_REST_TIME once this reaches 300 ticks.
     */
    private long chaseTime = 0; // Tracks chase duration
    /**
     * m_8037_ stops the goal with FAILED_CHASE_REST_TIME once this reaches 1200 ticks.
     */
    private long stalkingTime = 0; // Tracks time when not chasing
    private long lastTick = 0; // Game time of the previous tick
    /**
     * Ticks, while stalking a player, that the player spent observing this villager; compared
     * against stalkingAbortThreshold.
     */
    private long stalkingObservedTime = 0;
    /**
     * Rolled in m_8056_ to a value from 20 to 120 ticks.
     */
    private int stalkingAbortThreshold = 0;
    /**
     * Public so that allied goals can force a night attack and share nightAttackTime from
     * rollAttackDayTime and chooseTarget.
     */
    public boolean willAttackAtNight = false;
    public long nightAttackTime = 13000; // Default day time of the night attack
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Radius for updateWitnesses: players inside it count as witnesses only if they are observing
     * the villager.
     */
    public static int WITNESS_RANGE = 20;
    /**
     * Radius for updateWitnesses: players inside it are marked as having encountered the psycho
     * without any line-of-sight check.
     */
    public static int DIRECT_WITNESS_RANGE = 12;

    /**
     * Claims the MOVE, LOOK and TARGET flags, restores any stored rest tick, then rolls the attack
     * time at once.
     */
    public KillerMurderGoal(Villager psychoVillager) {
        this.psychoVillager = psychoVillager;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.TARGET));
        // The stored tick is read only when the key exists with type id 4; otherwise
        // nextMurderActTick stays 0 and no rest is enforced.
        if (psychoVillager.getPersistentData().m_128425_(NEXT_MURDER_ACT_TIME_TICK, 4))
            nextMurderActTick = psychoVillager.getPersistentData().m_128454_(NEXT_MURDER_ACT_TIME_TICK);

        rollAttackDayTime();
    }

    /**
     * Picks whether and when at night the next attack may start; it does nothing when m_5776_ is
     * true, which leaves willAttackAtNight false and nightAttackTime at 13000.
     */
    private void rollAttackDayTime() {
        if (psychoVillager.m_9236_().m_5776_()) return;

        long currentDayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
        
        if (CommonConfig.PURGE.get()) {
            // In purge mode the attack always happens at night,
            // after a random delay from the configured purge timer range
            willAttackAtNight = true;
            long maxDelay = CommonConfig.WANDERER_PURGE_ATTACK_TIMER_MAX.get();
            long minDelay = CommonConfig.WANDERER_PURGE_ATTACK_TIMER_MIN.get();

            // Random delay between min and max
            long delay = minDelay + (long)(Math.random() * (maxDelay - minDelay + 1));

            // Set target time for the attack
            long targetTime = (currentDayTime + delay);

            // Make sure we don't exceed day length
            while (targetTime >= 24000L) targetTime -= 24000L;

            // If it's day, set it to evening (13500 is sunset)
            // This ensures we don't attack during the day
            boolean isDay = targetTime < 13500 || targetTime > 23000;
            if (isDay) {
                // Set time to evening between 13500 and 23000
                targetTime = 13500 + (long)(Math.random() * (9500));
            }

            nightAttackTime = targetTime;
        } else {
            // Mostly attack at night, at a random time between 13500 and 20500
            willAttackAtNight = Math.random() > 0.15f;
            // Picks a time from 13500 up to but not including 20500.
            nightAttackTime = 13500 + (long)(Math.random() * (20500 - 13500));
        }

        // Coordination pushes this villager's time onto every ally within 50 blocks that has this
        // goal and forces those allies to wait for night; this villager's own flag is left as
        // rolled.
        if (!CommonConfig.COORDINATED_PSYCHOS.get()) return;

        // Set a shared time for attacks between allied killers
        Villager thisVillager = this.psychoVillager;
        List<Villager> nearbyVillagers = thisVillager.m_9236_().m_6443_(
                Villager.class,
                thisVillager.m_20191_().m_82400_(50.0),
                villager1 -> villager1 != null && villager1.m_6084_()
        );
        if (!nearbyVillagers.isEmpty()) {
            long coordinatedTime = this.nightAttackTime; // Set a shared time for attacks
            for (Villager villager : nearbyVillagers) {
                // The query box contains this villager itself, so it has to be skipped.
                if (villager == thisVillager) continue; // Can't ally with ourselves!
                KillerMurderGoal allyGoal = getKillerMurderGoal(villager);
                if (allyGoal == null) continue;
                allyGoal.willAttackAtNight = true;
                allyGoal.nightAttackTime = coordinatedTime;
            }
        }
    }

    /**
     * Scans the goals returned by f_21345_.m_148105_(), unwraps each one, and returns the first
     * KillerMurderGoal, or null when the villager has none.
     */
    @Nullable
    public static KillerMurderGoal getKillerMurderGoal(Villager villager) {
        return villager.f_21345_.m_148105_().stream()
                .map(WrappedGoal::m_26015_)
                .filter(goal -> goal instanceof KillerMurderGoal)
                .map(goal -> (KillerMurderGoal) goal)
                .findFirst().orElse(null);
    }

    /**
     * The checks run in this order: purge cutoff, rest tick, night window, the "serial_killer"
     * flag, keeping a live target, then choosing a new one. Only the last step resets the cooldown
     * and the chase flag.
     */
    @Override
    public boolean m_8036_() {
        if (CommonConfig.PURGE.get()) {
            long dayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
            // During a purge nothing starts from 23000 to the end of the day, matching the stop in
            // m_8037_.
            if (dayTime >= 23000L) return false;
        }

        long currentTick = psychoVillager.m_9236_().m_46467_();
        if (currentTick < nextMurderActTick) return false; // Enforce rest time

        if (willAttackAtNight) {
            long dayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
            boolean isDay = dayTime < 13500 || dayTime > 23000;
            if (isDay) return false;

            // The attack waits until the configured time has passed: with nightAttackTime 15000, a
            // dayTime of 14000 returns false and 15001 passes.
            if (dayTime <= nightAttackTime) return false;
        }

        if (!isSerialKiller(psychoVillager)) return false;

        // A target that is still valid is kept without a new search, including one set by
        // forcePsychoAttack or by an ally.
        if (target != null && !target.m_21224_() && !target.m_213877_()) {
            return true; // Continue chasing previous target
        } else if (target != null && (target.m_21224_() || target.m_213877_())) {
            target = null;
            resetPanic(psychoVillager);
        }

        if (!chooseTarget()) return false;

        attackCooldownTicks = 0;
        chasingVictim = false;
        return true;
    }

    /**
     * Fills target and returns whether one was found. Coordination is on when configured, or
     * during a purge after 22000, and then only players are accepted.
     */
    private boolean chooseTarget() {
        long dayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
        boolean coordinatedPsychos = CommonConfig.COORDINATED_PSYCHOS.get() ||
                (CommonConfig.PURGE.get() && dayTime > 22000L);

        Boolean attackVillagers = CommonConfig.PSYCHOS_ATTACK_VILLAGERS.get();
        Boolean attackPsychos = CommonConfig.PSYCHOS_ATTACK_PSYCHOS.get();
        Boolean attackPlayers = CommonConfig.PSYCHOS_ATTACK_PLAYERS.get();
        Boolean attackAnimals = CommonConfig.PSYCHOS_ATTACK_ANIMALS.get();

        // Candidates come from the box of getSearchBox, already passed through isValidTarget, and
        // are then filtered by the per-category config switches.
        List<LivingEntity> targets = psychoVillager.m_9236_().m_6443_(LivingEntity.class, getSearchBox(), this::isValidTarget)
                .stream()
                .filter(entity -> {
                    if (!attackVillagers && entity instanceof AbstractVillager) {
                        return false;
                    }
                    if (!attackPsychos && entity instanceof Villager vill && isSerialKiller(vill)) {
                        return false;
                    }
                    if (!attackPlayers && entity instanceof Player) {
                        return false;
                    }
                    if (!attackAnimals && entity instanceof Animal) {
                        return false;
                    }

                    if (coordinatedPsychos && !(entity instanceof Player)) return false;

                    if (entity instanceof HeadlessVillagerEntity) return false;
                    if (DownedMobData.isDowned(entity)) return false;
                    if (entity instanceof IAnimalCorpse) return false;
                    // Outside debug mode, players are spared during the first 24000 ticks (day 0).
                    // On day 1, from 24000 to 47999, they are spared unless they carry both the
                    // "pv_was_near_psycho" flag and the encountered mark. From tick 48000 on they
                    // can be chosen.
                    if (!CommonConfig.DEBUG && entity instanceof Player pl &&
                            (pl.m_9236_().m_46467_() / 24000L < 1L ||
                                    (!pl.getPersistentData().m_128471_("pv_was_near_psycho") ||
                                            !PlayerDataUtil.hasEncounteredPsycho(pl)) &&
                                            pl.m_9236_().m_46467_() / 24000L < 2L)) {
                        return false;
                    }
                    return !entity.m_21224_();
                })
                .toList();

        if (targets.isEmpty()) return false;

        // This may be null, from the baby rest branch or an unmatched roll, and the method then
        // returns false.
        target = selectTargetWeighted(targets);

        // Allies within 50 blocks get this target and their in-memory rest cleared, so their
        // m_8036_ can start at once; each ally's persistent key receives this villager's
        // nextMurderActTick.
        if (coordinatedPsychos) {
            Villager thisVillager = this.psychoVillager;
            List<Villager> nearbyVillagers = thisVillager.m_9236_().m_6443_(
                    Villager.class,
                    thisVillager.m_20191_().m_82400_(50.0),
                    villager1 -> villager1 != null && villager1.m_6084_()
            );
            if (!nearbyVillagers.isEmpty()) {
                for (Villager villager : nearbyVillagers) {
                    if (villager == thisVillager) continue;
                    KillerMurderGoal allyGoal = getKillerMurderGoal(villager);
                    if (allyGoal == null) continue;
                    allyGoal.nextMurderActTick = 0;
                    villager.getPersistentData().m_128356_(NEXT_MURDER_ACT_TIME_TICK, nextMurderActTick);
                    allyGoal.target = target;
                }
            }
        }

        return target != null;
    }

    /**
     * Keeps the single highest-weighted candidate per category, scales each by its config
     * multiplier, then rolls once across at most three entries. Worked example for an adult killer
     * with all multipliers at 1: an unarmoured healthy animal weighs 0.5×3 = 1.5 and a villager
     * 0.35×3 = 1.05. A roll in [0, 2.55) picks the animal at 1.5 or below, otherwise the villager.
     */
    private LivingEntity selectTargetWeighted(List<LivingEntity> candidates) {
        LivingEntity bestAnimal = null;
        float bestAnimalChance = 0f;
        LivingEntity bestVillager = null;
        float bestVillagerChance = 0f;
        LivingEntity bestPlayer = null;
        float bestPlayerChance = 0f;

        for (LivingEntity entity : candidates) {
            int priority = getTargetPriority(entity);
            // isValidTarget only admits players, villagers and CREATURE-category entities, which
            // all get a positive priority; this skips anything else.
            if (priority <= 0) continue;

            float baseChance = getBaseTargetChance(entity);
            float chance = getBonusTargetChance(entity, baseChance);

            // The category test comes first, so an entity that is both CREATURE and a Villager
            // lands in the animal bucket.
            if (entity.m_6095_().m_20674_() == MobCategory.CREATURE) {
                if (chance > bestAnimalChance) {
                    bestAnimal = entity;
                    bestAnimalChance = chance;
                }
            } else if (entity instanceof Villager) {
                if (chance > bestVillagerChance) {
                    bestVillager = entity;
                    bestVillagerChance = chance;
                }
            } else if (entity instanceof Player) {
                if (chance > bestPlayerChance) {
                    bestPlayer = entity;
                    bestPlayerChance = chance;
                }
            }
        }

        // When m_6162_ is true and no animal is available, there is a 75% chance of resting for
        // BABY_NO_TARGET_REST_TIME and picking nothing.
        if (psychoVillager.m_6162_() && bestAnimal == null && Math.random() < 0.75) {
            setNextMurderActTick(psychoVillager.m_9236_().m_46467_() + BABY_NO_TARGET_REST_TIME);
            return null;
        }

        List<LivingEntity> targets = new ArrayList<>();
        List<Float> chances = new ArrayList<>();
        if (bestAnimal != null) {
            targets.add(bestAnimal);
            chances.add(bestAnimalChance * ANIMAL_ATTACK_MULTIPLIER);
        }
        if (bestVillager != null) {
            targets.add(bestVillager);
            chances.add(bestVillagerChance * VILLAGER_ATTACK_MULTIPLIER);
        }
        if (bestPlayer != null) {
            targets.add(bestPlayer);
            float playerMult = PLAYER_ATTACK_MULTIPLIER;
            if (CommonConfig.PURGE.get()) {
                long dayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
                // Amplify chance to attack players from day time 18250 up to the end of the purge (23000)
                if (dayTime > 18250L && dayTime <= 23000L) {
                    // Amplifier increases dramatically toward the end of the purge
                    float progress = (dayTime - 18250f) / 4750f; // 0 to 1 as we get closer to 23000
                    playerMult *= 1f + (progress * progress * 9f); // Quadratic increase in intensity
                } else if (dayTime > 23000L || dayTime < 13500L) {
                    // Outside the night window - make players EXTREMELY attractive targets
                    playerMult *= 10f;
                }
            }
            chances.add(bestPlayerChance * playerMult);
        }
        if (targets.isEmpty()) return null;

        float totalChance = 0f;
        for (float c : chances) {
            totalChance += c;
        }

        // If every weight is 0 the roll is 0, and 0 <= 0 picks the first entry, the animal when
        // one exists.
        float roll = (float) (Math.random() * totalChance);
        float accum = 0f;
        for (int i = 0; i < targets.size(); i++) {
            accum += chances.get(i);
            if (roll <= accum) return targets.get(i);
        }
        return null;
    }

    /**
     * Used by selectTargetWeighted only as a filter that requires a value above 0; the numbers
     * themselves are never compared.
     */
    private int getTargetPriority(LivingEntity entity) {
        if (entity.m_6095_().m_20674_() == MobCategory.CREATURE) return 3;

        if (entity instanceof Villager) return 2;

        if (entity instanceof Player) return 1;

        return 0;
    }

    /**
     * Returns baseChance times a multiplier that starts at 1. It adds 1.5 below half health, adds
     * 2 for a player who passes the RANDOM_URGE_ATTACK_PLAYER roll, and adds 2 − armor/3 when
     * armor is under 3. For example, armor 0 adds 2, armor 1.5 adds 1.5, and armor 3 or more adds
     * nothing. The largest multiplier is therefore 6.5.
     */
    private float getBonusTargetChance(LivingEntity entity, float baseChance) {
        float chance = baseChance;
        float multiplier = 1.0f;
        float healthPercent = entity.m_21223_() / entity.m_21233_();
        if (healthPercent < 0.5f) {
            multiplier += 1.5f;
        }
        float armorValue = 0f;
        if (entity instanceof Player player) {
            // Players use m_21230_; other entities read the armor attribute and count as 0 when
            // they do not have it.
            armorValue = player.m_21230_();
            if (Math.random() < RANDOM_URGE_ATTACK_PLAYER) {
                multiplier += 2f;
            }
        } else {
            AttributeInstance armorAttribute = entity.m_21051_(Attributes.f_22284_);
            if (armorAttribute != null) {
                armorValue = (float) armorAttribute.m_22135_();
            }
        }
        if (armorValue < 3f) {
            multiplier += 2f - (armorValue / 6f) * 2f;
        }
        return chance * multiplier;
    }

    /**
     * Fixed starting weights per category; when m_6162_ is true on this villager, animals are
     * favoured more (0.85) and villagers and players less (0.10 and 0.05).
     */
    private float getBaseTargetChance(LivingEntity entity) {
        float chance = 0f;
        if (entity.m_6095_().m_20674_() == MobCategory.CREATURE) {
            if (psychoVillager.m_6162_()) {
                chance = 0.85f;
            } else {
                chance = 0.50f;
            }
        } else if (entity instanceof Villager) {
            if (psychoVillager.m_6162_()) {
                chance = 0.10f;
            } else {
                chance = 0.35f;
            }
        } else if (entity instanceof Player) {
            if (psychoVillager.m_6162_()) {
                chance = 0.05f;
            } else {
                chance = 0.15f;
            }
        }
        return chance;
    }

    /**
     * Reads the "serial_killer" boolean from the entity's persistent data; it is used both to gate
     * this goal and to detect rival killers.
     */
    private boolean isSerialKiller(LivingEntity villager) {
        return villager.getPersistentData().m_128471_("serial_killer");
    }

    /**
     * Sets the chosen target, calls m_5796_ when m_5803_ is true, and forces a standing pose. It
     * rolls the stalking abort threshold as 20 plus a draw bounded by 101, and seeds lastTick so
     * the first tickDelta measures only time since the start.
     */
    @Override
    public void m_8056_() {
        psychoVillager.m_6710_(target);
        if (psychoVillager.m_5803_()) {
            psychoVillager.m_5796_();
        }

        psychoVillager.m_20124_(Pose.STANDING);
        stalkingObservedTime = 0;
        stalkingAbortThreshold = 20 + psychoVillager.m_217043_().m_188503_(101);
        lastTick = psychoVillager.m_9236_().m_46467_();
    }

    /**
     * Clears seven brain memories, drops both stored entity references, stops navigation, zeroes
     * horizontal velocity while keeping the vertical part, clears the target, calls m_21962_ on
     * the brain, then calls m_8041_ on each goal yielded by m_25386_.
     */
    public static void resetPanic(Villager villager) {
        Brain<?> brain = villager.m_6274_();

        // Clear Memories
        brain.m_21936_(MemoryModuleType.f_26381_);
        brain.m_21936_(MemoryModuleType.f_26323_);
        brain.m_21936_(MemoryModuleType.f_26377_);
        brain.m_21936_(MemoryModuleType.f_26370_);
        brain.m_21936_(MemoryModuleType.f_26371_);
        brain.m_21936_(MemoryModuleType.f_26375_);
        brain.m_21936_(MemoryModuleType.f_26374_);

        // Stop current movement
        villager.m_6703_(null);
        villager.m_6598_(null);
        villager.m_21573_().m_26573_();
        villager.m_20334_(0, villager.m_20184_().f_82480_, 0);

        // Reset goals
        villager.m_6710_(null);
        villager.m_6274_().m_21962_();
        villager.f_21345_.m_25386_().forEach(goal -> goal.m_8041_());
    }

    /**
     * Resets once now and queues a second resetPanic on the executor from m_7654_, so the reset
     * also runs after the current work finishes. It then clears all per-attack state, drops the
     * hoe only if this goal supplied it, and restores health to m_21233_, the same value used as
     * the health denominator in getBonusTargetChance.
     */
    @Override
    public void m_8041_() {
        resetPanic(psychoVillager);
        psychoVillager.m_9236_().m_7654_().execute(() -> {
            resetPanic(psychoVillager);
        });
        target = null;
        attackCooldownTicks = 0;
        isArmed = false;
        if (wasGivenWeapon) {
            psychoVillager.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        firstAttackHappen = false;
        wasGivenWeapon = false;
        firstApproachHappen = false;
        chaseTime = 0;
        stalkingTime = 0;
        stalkingObservedTime = 0;
        setVillagerPsychoChaseState(psychoVillager, false, null);
        psychoVillager.m_21153_(psychoVillager.m_21233_());
    }

    /**
     * Does nothing when the capability is absent; otherwise it stores the chase flag and the
     * target UUID, with null meaning no target, and sends both to players tracking the villager.
     */
    public void setVillagerPsychoChaseState(Villager villager, boolean isChasing, @Nullable LivingEntity target) {
        villager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(cap -> {
            cap.setChasing(isChasing);
            if (target != null) {
                cap.setTargetUUID(target.m_20148_());
            } else {
                cap.setTargetUUID(null);
            }

            // Sync chase state to all nearby players
            PsychoCapabilitySyncPacket.sendToTracking(
                    villager,
                    cap.isChasing(),
                    cap.getTargetUUID()
            );
        });
    }

    /**
     * Each tick: purge cutoff, time accounting and the stalking abort, looking at the target, the
     * first approach within 6, a hit within 4 or movement otherwise, cooldown decrement, then the
     * end checks.
     */
    @Override
    public void m_8037_() {
        // Check if the purge is over
        if (CommonConfig.PURGE.get()) {
            long dayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
            if (dayTime >= 23000L) {
                // Day time reached 23000, stop attacking and clean up
                m_8041_();
                return;
            }
        }
        
        long currentTick = psychoVillager.m_9236_().m_46467_();
        // Elapsed game ticks since the previous call, normally 1; m_8056_ seeds lastTick so the
        // first tick counts from the start.
        long tickDelta = currentTick - lastTick;
        lastTick = currentTick;

        // Ensure chase time and stalking time update correctly based on state
        if (chasingVictim) {
            chaseTime += tickDelta;
        } else {
            stalkingTime += tickDelta;

            if (target instanceof Player player) {
                // Only players being stalked can scare the villager off, and only while the player
                // observes it within 10.
                if (ObservationUtil.isPlayerObservingEntity(
                    psychoVillager.m_9236_(), player, psychoVillager, 10.0
                )) {
                    stalkingObservedTime += tickDelta;
                    // With a threshold of 60, for example, 60 observed ticks end the stalk with a
                    // rest of 100 to 700 ticks.
                    if (stalkingObservedTime >= stalkingAbortThreshold) {
                        // Player is too suspicious, abandon stalking and add some rest
                        long suspicionCooldown = 100 + psychoVillager.m_217043_().m_188503_(601);
                        setNextMurderActTick(currentTick + suspicionCooldown);
                        m_8041_();
                        return;
                    }
                }
            }

            // If not chasing, try to remove chasing state from the capability as well
            psychoVillager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(cap -> {
                if (cap.isChasing()) {
                    cap.setChasing(false);
                    if (target == null) {
                        cap.setTargetUUID(null);
                    }
                    // Also sync this state change
                    PsychoCapabilitySyncPacket.sendToTracking(
                            psychoVillager,
                            cap.isChasing(),
                            cap.getTargetUUID()
                    );
                }
            });
        }

        psychoVillager.m_21563_().m_24960_(target, 30f, 30f);

        double distanceToTarget = psychoVillager.m_20280_(target);

        // The first time the target comes within 6, the chase is flagged and synced, laugh and
        // chase music play for villager or player targets, and a scream plays on the victim unless
        // it is itself a killer (debug mode plays it always).
        if (distanceToTarget < 6) {
            if (!firstApproachHappen) {
                setVillagerPsychoChaseState(psychoVillager, true, target);
                chasingVictim = true;
                if (target instanceof Villager || target instanceof Player) {
                    ServerSoundUtil.makePsychoLaugh(psychoVillager);
                    ServerSoundUtil.playChaseMusicNear(psychoVillager);
                    if (CommonConfig.DEBUG || !isSerialKiller(target))
                        ServerSoundUtil.playEntitySound(target, ModSounds.VILLAGER_ECHO_SCREAM_ID);
                }
                firstApproachHappen = true;
            }

            // Hands over an iron hoe only when the main hand is empty, and remembers this so
            // m_8041_ removes it.
            if (psychoVillager.m_21205_().m_41619_()) {
                ItemStack ironHoe = new ItemStack(Items.f_42387_);
                psychoVillager.m_21008_(InteractionHand.MAIN_HAND, ironHoe);
                wasGivenWeapon = true;
            }
        }

        // Hits for 9 damage, halved to 4.5 when isUsingShield holds; the swing, chase flag and
        // witness update happen even when the hit does not land.
        if (distanceToTarget < 4) {
            if (attackCooldownTicks <= 0) {
                psychoVillager.m_6674_(InteractionHand.MAIN_HAND);

                boolean isUsingShield = isUsingShield(target);
                float damage = 9.0F;
                if (isUsingShield) {
                    damage *= 0.5F;
                }

                boolean attacked = target.m_6469_(psychoVillager.m_269291_().m_269333_(psychoVillager), damage);

                // Marks a victim that is dead right after the hit, so it can be recognised as
                // killed by a psycho.
                if (target.m_21224_()) {
                    target.getPersistentData().m_128379_("killed_by_psycho", true);
                }

                if (attacked) {
                    if (isUsingShield) {
                        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 1.0F);
                    }

                    attackCooldownTicks = 20;
                    
                    // On the first landed hit on a villager: a plain villager triggers a scream
                    // packet to players tracking the attacker, while a fellow killer is turned
                    // against this villager through forcePsychoAttack.
                    if (!firstAttackHappen) {
                        if (target instanceof Villager) {
                            if (!isSerialKiller(target)) {
                                NetworkHandler.CHANNEL.send(
                                        PacketDistributor.TRACKING_ENTITY.with(() -> psychoVillager),
                                        new PlayVillagerScreamSoundPacket(target.m_19879_())
                                );
                            } else forcePsychoAttack((Villager) target, psychoVillager);
                        }
                        firstAttackHappen = true;
                    }
                }

                chasingVictim = true;
                updateWitnesses();
            }
        } else {
            // Movement resumes once the cooldown drops to 10 or below. After chasing starts, or
            // within 6, the speed is fixed at 0.85; otherwise it uses the movement-speed
            // attribute, or 0.5 when that is missing.
            if (attackCooldownTicks <= 10) {

                var moveSpeedAttr = psychoVillager.m_21051_(Attributes.f_22279_);
                var moveSpeed = 0.5d;
                if (moveSpeedAttr != null) {
                    moveSpeed = moveSpeedAttr.m_22135_();
                }

                if (chasingVictim || distanceToTarget <= 6) {
                    psychoVillager.m_21573_().m_5624_(target, 0.85);
                    chasingVictim = true;
                } else {
                    psychoVillager.m_21573_().m_5624_(target, moveSpeed);
                }
            }
        }

        if (attackCooldownTicks > 0) {
            attackCooldownTicks--;
        }

        // Check conditions for stopping behaviour
        if (target == null || target.m_21224_() || target.m_213877_() || chaseTime >= 300 || stalkingTime >= 1200) {
            long cooldownTicks = getCooldownTicksForTarget(target);
            if (chaseTime >= 300 || stalkingTime >= 1200) {
                cooldownTicks = FAILED_CHASE_REST_TIME;
            }
            nextMurderActTick = currentTick + cooldownTicks;
            psychoVillager.getPersistentData().m_128356_(NEXT_MURDER_ACT_TIME_TICK, nextMurderActTick);
            rollAttackDayTime();
            m_8041_();
        }
    }

    /**
     * Returns at once outside a ServerLevel. It then computes a volume for each server player
     * within 96 blocks who is more than 16 blocks from the target.
     */
    public static void playDistantScream(Entity target) {
        if (!(target.m_9236_() instanceof ServerLevel serverLevel)) return;

        int normalSoundRange = 16;
        int chunkRadius = 6;
        int searchDistance = chunkRadius * 16;
        float baseVolume = 32.0f;

        AABB searchBox = target.m_20191_().m_82400_(searchDistance);

        List<ServerPlayer> nearbyPlayers = serverLevel.m_142425_(
            EntityTypeTest.m_156916_(ServerPlayer.class),
            searchBox,
            player -> true
        );

        for (ServerPlayer player : nearbyPlayers) {
            double distance = player.m_20270_(target);

            if (distance > normalSoundRange) {
                // Volume falls linearly from 32 at 16 blocks to 32×0.3 = 9.6 at 96 blocks; for
                // example, at 56 blocks it is 32×(1 − 0.5×0.7) = 20.8, then clamped to between 0.3
                // and 32.
                float volume = baseVolume *
                        (1.0f - (float) (distance - normalSoundRange) / (searchDistance - normalSoundRange) * 0.7f);

                volume = Math.max(0.3f, Math.min(baseVolume, volume));

            }
        }
    }

    /**
     * Makes the given killer go after target: it clears its rest and night restriction, so its
     * m_8036_ only still needs the purge cutoff and the "serial_killer" flag to pass. If the
     * villager has no such goal, one is built, added through m_25352_ with 2, and primed the same
     * way.
     */
    public static void forcePsychoAttack(Villager psycho, LivingEntity target) {
        WrappedGoal existingGoal = psycho.f_21345_.m_148105_().stream()
                .filter(wrappedGoal -> {
                    Goal goal = wrappedGoal.m_26015_();
                    return goal instanceof KillerMurderGoal;
                })
                .findFirst()
                .orElse(null);

        if (existingGoal != null) {
            KillerMurderGoal killerGoal = (KillerMurderGoal) existingGoal.m_26015_();
            killerGoal.target = target;
            killerGoal.nextMurderActTick = 0;
            killerGoal.willAttackAtNight = false;
        } else {
            KillerMurderGoal newGoal = new KillerMurderGoal(psycho);
            LOGGER.debug("[KillerMurderGoal] This is a bug probably");
            psycho.f_21345_.m_25352_(2, newGoal);
            newGoal.target = target;
            newGoal.nextMurderActTick = 0;
            newGoal.willAttackAtNight = false;
        }
    }

    /**
     * Players within DIRECT_WITNESS_RANGE are marked as having encountered the psycho outright;
     * players out to WITNESS_RANGE are marked only while observing it. Players already marked are
     * skipped by both queries.
     */
    private void updateWitnesses() {
        psychoVillager.m_9236_().m_6249_(
                psychoVillager, psychoVillager.m_20191_().m_82400_(DIRECT_WITNESS_RANGE),
                e -> e instanceof ServerPlayer pl && !PlayerDataUtil.hasEncounteredPsycho(pl)
        ).stream().map(e -> (ServerPlayer) e).toList().forEach(p -> PlayerDataUtil.setEncounteredPsycho(p, true));

        psychoVillager.m_9236_().m_6249_(
                psychoVillager, psychoVillager.m_20191_().m_82400_(WITNESS_RANGE),
                e -> e instanceof ServerPlayer pl && !PlayerDataUtil.hasEncounteredPsycho(pl)
        ).stream().map(e -> (ServerPlayer) e).toList().forEach(p -> {
            if (ObservationUtil.isPlayerObservingEntity(psychoVillager.m_9236_(), p, psychoVillager, WITNESS_RANGE)) {
                PlayerDataUtil.setEncounteredPsycho(p, true);
            }
        });
    }

    /**
     * Counts as shielding only when a shield is in either hand and m_6117_ is true for the target.
     */
    public boolean isUsingShield(LivingEntity target) {
        net.minecraft.world.item.ItemStack mainHand = target.m_21205_();
        net.minecraft.world.item.ItemStack offHand = target.m_21206_();

        return (mainHand.m_150930_(Items.f_42740_) || offHand.m_150930_(Items.f_42740_)) && target.m_6117_();
    }

    public long getNextMurderActTick() {
        return nextMurderActTick;
    }

    /**
     * Keeps the field and the persisted key in step, so a restored villager honours the same rest.
     */
    public void setNextMurderActTick(long nextMurderActTick) {
        this.nextMurderActTick = nextMurderActTick;
        this.psychoVillager.getPersistentData().m_128356_(NEXT_MURDER_ACT_TIME_TICK, nextMurderActTick);
    }

    /**
     * Rejects the villager itself, entities for which m_20147_ is true, and players for which
     * m_7500_ or m_5833_ is true; of everything else, only villagers and CREATURE-category
     * entities pass.
     */
    private boolean isValidTarget(LivingEntity entity) {
        if (entity == psychoVillager) return false;
        if (entity.m_20147_()) return false;
        if (entity instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }
        return entity instanceof Villager ||
                entity.m_6095_().m_20674_() == MobCategory.CREATURE;
    }

    private AABB getSearchBox() {
        return psychoVillager.m_20191_().m_82377_(20, 4, 20);
    }

    /**
     * Rest is half the configured time plus a random share of up to the full time; for example,
     * 24000 gives 12000 to 35999 ticks. A null target falls through to the OTHER_KILL_REST_TIME
     * branch.
     */
    private long getCooldownTicksForTarget(LivingEntity target) {
        if (target instanceof Player) {
            return PLAYER_KILL_REST_TIME / 2 + (int)(ThreadLocalRandom.current().nextFloat() * PLAYER_KILL_REST_TIME);
        } else if (target instanceof Villager) {
            return VILLAGER_KILL_REST_TIME / 2 + (int)(ThreadLocalRandom.current().nextFloat() * VILLAGER_KILL_REST_TIME);
        } else {
            return OTHER_KILL_REST_TIME / 2 + (int)(ThreadLocalRandom.current().nextFloat() * OTHER_KILL_REST_TIME);
        }
    }
}
