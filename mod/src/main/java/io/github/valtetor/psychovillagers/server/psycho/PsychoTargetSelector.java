/*
 * Picks what a psycho villager attacks next, and how close it gets before striking. chooseTarget
 * collects candidates with an area search. The search is filtered by config switches, horizontal
 * range, downed state and early-player protection. Candidates are sorted into witnesses, players,
 * creatures and humanoids, then drawn in priority order: recent witnesses first, then players by a
 * configured chance, then a coin flip between creatures and humanoids, each falling back to the
 * other. Weighted draws multiply config multipliers, kill streak, purge-time phase, armor, health
 * and distance. Purge mode shrinks the search box, drops the distance penalty and scales approach
 * distance by time of day.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.common.DownedMobData;
import io.github.valtetor.psychovillagers.common.IAnimalCorpse;
import io.github.valtetor.psychovillagers.common.PlayerDataUtil;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.entity.PlayerCorpseEntity;
import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;
import io.github.valtetor.psychovillagers.item.MurderWeapon;
import io.github.valtetor.psychovillagers.util.Chance;
import io.github.valtetor.psychovillagers.villager.VillagerData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class PsychoTargetSelector {
    private final Villager psychoVillager;
    /**
     * Checked before anything else, so a recent witness is taken 85% of the time whenever one
     * exists.
     */
    private static final double WITNESS_TARGET_CHANCE = 0.85;

    public PsychoTargetSelector(Villager psychoVillager) {
        this.psychoVillager = psychoVillager;
    }

    public LivingEntity chooseTarget() {
        List<LivingEntity> targets = collectTargets();
        // A null result means nothing is attackable right now, so callers must handle it.
        if (targets.isEmpty()) return null;

        List<Villager> witnessVillagers = new ArrayList<>();
        List<Player> players = new ArrayList<>();
        List<LivingEntity> animals = new ArrayList<>();
        List<LivingEntity> humanoids = new ArrayList<>();

        // A villager is added to humanoids even when it is also a witness, so it can still be
        // drawn by weight if the witness roll fails.
        for (LivingEntity target : targets) {
            if (target instanceof Villager nearbyVillager) {
                humanoids.add(nearbyVillager);
                if (isWitness(nearbyVillager)) {
                    witnessVillagers.add(nearbyVillager);
                }
            } else if (target instanceof Player player) {
                humanoids.add(player);
                players.add(player);
            } else if (target.m_6095_().m_20674_() == MobCategory.CREATURE) {
                animals.add(target);
            }
        }

        RandomSource random = psychoVillager.m_217043_();

        // Witnesses are drawn uniformly, ignoring targetWeight.
        if (!witnessVillagers.isEmpty() && random.m_188500_() < WITNESS_TARGET_CHANCE) {
            return witnessVillagers.get(random.m_188503_(witnessVillagers.size()));
        }

        // selectWeighted returns null when every weight is zero (for example a player multiplier
        // configured as 0), so control falls through to the other categories.
        if (!players.isEmpty() && random.m_188500_() < CommonConfig.RANDOM_URGE_ATTACK_PLAYER.get()) {
            LivingEntity playerTarget = selectWeighted(players);
            if (playerTarget != null) return playerTarget;
        }

        // selectAnimal can return null even with animals present because of its own chance roll,
        // so both branches fall back to the other category.
        boolean chooseAnimalCategory = random.m_188500_() < 0.5;
        if (chooseAnimalCategory) {
            LivingEntity animalTarget = selectAnimal(animals);
            if (animalTarget != null) return animalTarget;
            return selectWeighted(humanoids);
        }

        LivingEntity humanoidTarget = selectWeighted(humanoids);
        if (humanoidTarget != null) return humanoidTarget;
        return selectAnimal(animals);
    }

    private List<LivingEntity> collectTargets() {
        Boolean attackVillagers = CommonConfig.PSYCHOS_ATTACK_VILLAGERS.get();
        Boolean attackPsychos = CommonConfig.PSYCHOS_ATTACK_PSYCHOS.get();
        Boolean attackPlayers = CommonConfig.PSYCHOS_ATTACK_PLAYERS.get();
        Boolean attackAnimals = CommonConfig.PSYCHOS_ATTACK_ANIMALS.get();

        // dayTime is the position within the 24000-tick cycle. Purge makes psychos coordinated
        // only after 22000, and coordinated mode keeps players only.
        long dayTime = psychoVillager.m_9236_().m_46468_() % 24000;
        boolean coordinatedPsychos = CommonConfig.COORDINATED_PSYCHOS.get()
                || (PurgeConfig.enabled && dayTime > 22000);
        // intValue truncates the configured range, so 40.7 acts as 40.
        double maxTargetRange = CommonConfig.MAX_TARGET_RANGE.get().intValue();

        return psychoVillager.m_9236_()
                .m_6443_(LivingEntity.class, getSearchBox(), this::isValidTarget).stream()
                .filter(entity -> {
                    if (!attackVillagers && entity instanceof AbstractVillager) return false;
                    if (!attackPsychos && entity instanceof Villager vill && isSerialKiller(vill)) return false;
                    if (!attackPlayers && entity instanceof Player) return false;
                    if (!attackAnimals && entity instanceof Animal) return false;
                    if (coordinatedPsychos && !(entity instanceof Player)) return false;
                    if (entity instanceof HeadlessVillagerEntity) return false;
                    if (DownedMobData.isDowned(entity)) return false;
                    if (entity instanceof IAnimalCorpse) return false;

                    double dx = entity.m_20185_() - psychoVillager.m_20185_();
                    double dz = entity.m_20189_() - psychoVillager.m_20189_();
                    // Only horizontal distance is checked, on squared values; height is limited by
                    // the search box alone.
                    if (dx * dx + dz * dz > maxTargetRange * maxTargetRange) return false;

                    // Players are spared on the first day, and on the second day until they have met a psycho
                    if (!CommonConfig.DEBUG && !PurgeConfig.enabled && CommonConfig.EARLY_PLAYER_PROTECTION.get()
                            && entity instanceof Player pl) {
                        // Because && binds tighter than ||, the day index (game time / 24000)
                        // reads as follows. On day 0 players are always excluded. On day 1 a
                        // player is excluded unless both the pv_was_near_psycho flag and
                        // hasEncounteredPsycho hold. From day 2 on, players are allowed.
                        if (pl.m_9236_().m_46467_() / 24000 < 1
                                || (!pl.getPersistentData().m_128471_("pv_was_near_psycho")
                                || !PlayerDataUtil.hasEncounteredPsycho(pl))
                                && pl.m_9236_().m_46467_() / 24000 < 2) {
                            return false;
                        }
                    }

                    return !entity.m_21224_();
                }).toList();
    }

    private LivingEntity selectAnimal(List<LivingEntity> animals) {
        if (animals.isEmpty()) return null;
        // The chance is the config multiplier times the avoidance-level multiplier. For example,
        // 0.6 gives a 60% pass, and any value of 1 or more always passes.
        int animalAvoidanceLevel = PsychoDataUtil.getAnimalAvoidanceLevel(psychoVillager);
        float animalAttackChance = CommonConfig.ANIMAL_ATTACK_MULTIPLIER.get().floatValue()
                * PsychoDataUtil.getAnimalAvoidanceMultiplier(animalAvoidanceLevel);

        // Returning null here means animals are skipped for this choice, not that none exist.
        if (animalAttackChance <= 0 || psychoVillager.m_217043_().m_188501_() >= animalAttackChance) {
            return null;
        }

        return selectWeighted(animals);
    }

    /**
     * Roulette-wheel draw. With weights 1 and 3 (total 4), a pick of 2.5 passes the first
     * cumulative 1 and lands at ≤4, choosing the second.
     */
    private LivingEntity selectWeighted(List<? extends LivingEntity> candidates) {
        if (candidates.isEmpty()) return null;
        double[] weights = new double[candidates.size()];
        double totalWeight = 0.0;

        for (int i = 0; i < candidates.size(); i++) {
            double weight = targetWeight(candidates.get(i));
            weights[i] = weight;
            totalWeight += weight;
        }

        // All-zero weights yield null rather than a uniform pick.
        if (totalWeight <= 0.0) return null;

        double pick = psychoVillager.m_217043_().m_188500_() * totalWeight;
        double cumulative = 0.0;
        for (int i = 0; i < candidates.size(); i++) {
            cumulative += weights[i];
            if (pick <= cumulative) return candidates.get(i);
        }

        // Reached only if floating-point rounding leaves pick above the final cumulative sum.
        return candidates.get(candidates.size() - 1);
    }

    private double targetWeight(LivingEntity entity) {
        double weight = 1.0;

        if (entity instanceof Player) {
            weight *= CommonConfig.PLAYER_ATTACK_MULTIPLIER.get();

            // The streak is capped at 10, so this boost ranges from 1.0 to 2.5 (1 + 0.15 × 10).
            int nonPlayerStreak = Math.min(10, PsychoDataUtil.getNonPlayerKillStreak(psychoVillager));
            weight *= 1.0 + (0.15f * nonPlayerStreak);

            if (PurgeConfig.enabled) {
                long dayTime = psychoVillager.m_9236_().m_46468_() % 24000;
                // From 18250 to 23000 the boost ramps quadratically from 1 to 10; halfway (20625,
                // progress 0.5) gives 1 + 0.25 × 9 = 3.25. Between 13500 and 18250 players get no
                // purge boost.
                if (dayTime > 18250 && dayTime <= 23000) {
                    float phaseProgress = (dayTime - 18250.0f) / (23000.0f - 18250.0f);
                    weight *= 1.0f + phaseProgress * phaseProgress * 9.0f;
                } else if (dayTime > 23000 || dayTime < 13500) {
                    weight *= 10.0;
                }
            }
        } else if (entity instanceof Villager) {
            weight *= CommonConfig.VILLAGER_ATTACK_MULTIPLIER.get();
        }

        // The factors multiply together. The final max clamps a negative result from misconfigured
        // multipliers to zero.
        weight *= armorFactor(entity);
        weight *= healthFactor(entity);
        weight *= distanceFactor(entity);
        return Math.max(0.0, weight);
    }

    private double armorFactor(LivingEntity entity) {
        double armor;
        if (entity instanceof Player player) {
            armor = player.m_21230_();
        } else {
            AttributeInstance armorAttribute = entity.m_21051_(Attributes.f_22284_);
            armor = armorAttribute != null ? armorAttribute.m_22135_() : 0.0;
        }

        // Armor is clamped to 0–20, so the factor runs from 1.0 with no armor to 0.5 at 20. An
        // armor of 10 gives 0.75. Entities without the armor attribute count as unarmored.
        armor = Math.max(0.0, Math.min(20.0, armor));
        return 1.0 - 0.5 * (armor / 20.0);
    }

    private double healthFactor(LivingEntity entity) {
        float maxHealth = entity.m_21233_();
        // Guards the division below. A non-positive maximum leaves the weight unchanged.
        if (maxHealth <= 0.0f) return 1.0;

        // Wounded targets are favoured: full health gives 1, half health 2, and near death
        // approaches 3.
        double healthRatio = Math.max(0.0, Math.min(1.0, entity.m_21223_() / maxHealth));
        return 1.0 + 2.0 * (1.0 - healthRatio);
    }

    private double distanceFactor(LivingEntity target) {
        if (PurgeConfig.enabled) return 1.0;

        double dx = target.m_20185_() - psychoVillager.m_20185_();
        double dz = target.m_20189_() - psychoVillager.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);

        final double startPenaltyDistance = 16.0;
        final double scale = 20.0;
        // Beyond 16 blocks the weight falls off as a Gaussian. At 36 blocks it is e^-1 ≈ 0.37; at
        // 56 it is e^-4 ≈ 0.018. The 0.001 floor keeps distant targets drawable.
        if (distance <= startPenaltyDistance) return 1.0;

        return Math.max(0.001, Math.exp(-Math.pow((distance - startPenaltyDistance) / scale, 2)));
    }

    private boolean isWitness(Villager villager) {
        long gameTime = psychoVillager.m_9236_().m_46467_();
        // A villager is a witness when the psycho's memory holds a recent witnessed event whose
        // witness UUID matches this villager.
        return VillagerData.getMemory(psychoVillager).getWasWitnessed().stream()
                .anyMatch(event -> event.witnessUuid().equals(villager.m_20148_()) && event.isRecent(gameTime));
    }

    private boolean isSerialKiller(LivingEntity villager) {
        return villager.getPersistentData().m_128471_("serial_killer");
    }

    /**
     * Runs inside the area search, before collectTargets' config filters. It admits only villagers
     * and CREATURE-category entities besides players. With roleplay on, players carrying a murder
     * weapon are skipped.
     */
    private boolean isValidTarget(LivingEntity entity) {
        if (entity == psychoVillager) return false;
        if (entity instanceof PlayerCorpseEntity) return false;
        if (entity instanceof VillagerCorpseEntity) return false;
        if (entity.m_20147_()) return false;
        if (entity instanceof Cat) return false;
        if (entity instanceof Player player) {
            if (CommonConfig.ROLEPLAY.get() && MurderWeapon.hasMurderWeaponInInventory(player)) return false;
            return !player.m_7500_() && !player.m_5833_();
        }
        return entity instanceof Villager || entity.m_6095_().m_20674_() == MobCategory.CREATURE;
    }

    private AABB getSearchBox() {
        double horizontal = PurgeConfig.enabled ? 48.0 : 128.0;
        double verticalTotal = PurgeConfig.enabled ? 16.0 : 32.0;
        // The box is inflated by y on each side, so its height becomes h + 2y = verticalTotal. For
        // example, 32 for a 2-tall villager needs y = 15. Taller entities get y = 0.
        double y = Math.max(0.0, (verticalTotal - psychoVillager.m_20206_()) / 2.0);
        // Horizontal inflation is applied on each side, so the box spans 256 blocks across
        // normally and 96 in purge.
        return psychoVillager.m_20191_().m_82377_(horizontal, y, horizontal);
    }

    /**
     * Returns a squared distance. Outside purge, 32 or 6 are returned as-is (already squared,
     * about 5.7 or 2.4 blocks), with 32 picked 10% of the time.
     */
    public double calculateApproachDistanceSqr() {
        if (!PurgeConfig.enabled) {
            if (Chance.roll(0.1f)) return 32d;
            else return 6d;
        }

        long dayTime = psychoVillager.m_9236_().m_46468_() % 24000;
        double minRange = 2.0;
        double maxRangeStart = 8.0;
        double maxRangeEnd = 32.0;
        // Progress is 0 at 13500 and 1 at 23000, clamped, so the maximum grows quadratically from
        // 8 to 32. At 18250 it is 8 + 24 × 0.25 = 14. The distance is uniform from 2 up to that
        // maximum, then squared.
        double progress = Math.max(0, Math.min(1, (dayTime - 13500.0) / (23000.0 - 13500.0)));
        double currentMaxDist = maxRangeStart + (maxRangeEnd - maxRangeStart) * (progress * progress);
        double chosenDistance = minRange + Math.random() * (currentMaxDist - minRange);
        return chosenDistance * chosenDistance;
    }
}
