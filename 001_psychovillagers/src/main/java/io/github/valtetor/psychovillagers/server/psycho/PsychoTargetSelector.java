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

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Handles target selection logic for psychopathic villagers.
 * This class determines which entities a psychopath will target based on
 * various configuration settings and probabilistic weights.
 */
public class PsychoTargetSelector {
    private final Villager psychoVillager;

    public PsychoTargetSelector(Villager psychoVillager) {
        this.psychoVillager = psychoVillager;
    }

    /**
     * Selects an appropriate target for the psychopath.
     * 
     * @return The selected target entity, or null if no valid target is found
     */
    public LivingEntity chooseTarget() {
        // Time of day in ticks, from 0 to 23999.
        var dayTime = psychoVillager.m_9236_().m_46468_() % 24000;
        boolean coordinatedPsychos = CommonConfig.COORDINATED_PSYCHOS.get()
                || (PurgeConfig.enabled && dayTime > 22000L);

        var attackVillagers = CommonConfig.PSYCHOS_ATTACK_VILLAGERS.get();
        var attackPsychos = CommonConfig.PSYCHOS_ATTACK_PSYCHOS.get();
        var attackPlayers = CommonConfig.PSYCHOS_ATTACK_PLAYERS.get();
        var attackAnimals = CommonConfig.PSYCHOS_ATTACK_ANIMALS.get();

        List<LivingEntity> targets = psychoVillager.m_9236_().m_6443_(LivingEntity.class, getSearchBox(),
                        this::isValidTarget).stream()
                .filter(e -> {
                    if (!attackVillagers && e instanceof AbstractVillager) return false;
                    if (!attackPsychos && e instanceof Villager vill && isSerialKiller(vill)) return false;
                    if (!attackPlayers && e instanceof Player) return false;
                    if (!attackAnimals && e instanceof Animal) return false;

                    // In coordinated mode, which is forced during the last 2000 ticks of each day
                    // while the purge is on, psychos target players only.
                    if (coordinatedPsychos && !(e instanceof Player)) return false;

                    if (e instanceof HeadlessVillagerEntity) return false;
                    if (DownedMobData.isDowned(e)) return false;
                    if (e instanceof IAnimalCorpse) return false;

                    // Early protection shields every player during the first world day. On the
                    // second day, a player is still shielded unless they carry both the
                    // near-psycho flag and a recorded psycho encounter. Debug mode or an active
                    // purge turns this protection off.
                    if (!CommonConfig.DEBUG && !PurgeConfig.enabled && CommonConfig.EARLY_PLAYER_PROTECTION.get() &&
                            e instanceof Player pl && (pl.m_9236_().m_46467_() / 24000L < 1L
                            || (!pl.getPersistentData().m_128471_("pv_was_near_psycho") || !PlayerDataUtil.hasEncounteredPsycho(pl))
                            && pl.m_9236_().m_46467_() / 24000L < 2L)) return false;
                    return !e.m_21224_();
                })
                .toList();

        // Returns null when no entity passes the filters.
        if (targets.isEmpty()) return null;
        return selectTargetWeighted(targets);
    }

    /**
     * Selects a target using weighted probability based on configuration settings and entity attributes.
     * 
     * @param candidates List of potential targets
     * @return The selected target entity based on probability weights, or null if selection fails
     */
    private LivingEntity selectTargetWeighted(List<LivingEntity> candidates) {
        LivingEntity bestAnimal = null;
        float bestAnimalChance = 0f;
        LivingEntity bestVillager = null;
        float bestVillagerChance = 0f;
        LivingEntity bestPlayer = null;
        float bestPlayerChance = 0f;

        for (LivingEntity entity : candidates) {
            // Only creatures, villagers and players get a positive priority, and the rest are
            // skipped. The priority value itself never affects the weighting.
            int priority = getTargetPriority(entity);
            if (priority <= 0) continue;
            float base = getBaseTargetChance(entity);
            float chance = getBonusTargetChance(entity, base);
            // Only the single highest-chance candidate of each group goes forward to the weighted
            // roll. The creature check comes first, so an entity that is both a creature and a
            // villager counts as an animal.
            if (entity.m_6095_().m_20674_() == MobCategory.CREATURE) {
                if (chance > bestAnimalChance) {
                    bestAnimalChance = chance;
                    bestAnimal = entity;
                }
            } else if (entity instanceof Villager) {
                if (chance > bestVillagerChance) {
                    bestVillagerChance = chance;
                    bestVillager = entity;
                }
            } else if (entity instanceof Player) {
                if (chance > bestPlayerChance) {
                    bestPlayerChance = chance;
                    bestPlayer = entity;
                }
            }
        }

        // A baby psycho that finds no animal skips attacking three times out of four, so young
        // villagers mostly go after livestock.
        if (psychoVillager.m_6162_() && bestAnimal == null && Math.random() < 0.75) {
            return null;
        }

        List<LivingEntity> targets = new ArrayList<>();
        List<Float> chances = new ArrayList<>();

        if (bestAnimal != null) {
            int avoidance = PsychoDataUtil.getAnimalAvoidanceLevel(psychoVillager);
            // Each avoidance level cuts the animal multiplier by a third, so level 3 gives zero
            // and the animal is dropped by the check below. Levels above 3 would give a negative
            // value, which is also dropped.
            float animalMult = CommonConfig.ANIMAL_ATTACK_MULTIPLIER.get().floatValue() * (1.0f - avoidance / 3.0f);
            float animalChance = bestAnimalChance * animalMult;
            if (animalChance > 0.0f) {
                targets.add(bestAnimal);
                chances.add(animalChance);
            }
        }

        if (bestVillager != null) {
            targets.add(bestVillager);
            chances.add(bestVillagerChance * CommonConfig.VILLAGER_ATTACK_MULTIPLIER.get().floatValue());
        }

        if (bestPlayer != null) {
            targets.add(bestPlayer);
            // Every counted non-player kill adds 15 percent to player targeting, so a streak of 4
            // gives a factor of 1.6.
            float playerMult = CommonConfig.PLAYER_ATTACK_MULTIPLIER.get().floatValue() *
                (1f + (0.15f * PsychoDataUtil.getNonPlayerKillStreak(psychoVillager)));
                
            if (PurgeConfig.enabled) {
                var cycle = (psychoVillager.m_9236_().m_46468_() % 24000L);
                // During the purge the player multiplier follows the day cycle: ticks 13500 to
                // 18250 keep it unchanged, 18250 to 23000 ramp it quadratically, and every other
                // tick applies the full 10x. For example, at 20625 progress is 0.5, so the factor
                // is 1 + 0.25 * 9 = 3.25.
                if (cycle > 18250L && cycle <= 23000L) { // Ramping hostility from 18250 to 23000
                    float progress = (cycle - 18250f) / 4750f;
                    playerMult *= (1.0f + (progress * progress * 9.0f)); // Up to a 10x multiplier
                } else if (cycle > 23000L || cycle < 13500L) {
                    playerMult *= 10.0f;
                }
            }
            chances.add(bestPlayerChance * playerMult);
        }

        if (targets.isEmpty()) return null;

        float totalChance = 0f;
        for (float c : chances) totalChance += c;
        // Roulette selection: each candidate wins in proportion to its share of the total. Because
        // the comparison is less-than-or-equal, a roll of exactly zero picks the first listed
        // entry.
        float roll = (float) (Math.random() * totalChance);
        float accum = 0f;
        for (int i = 0; i < targets.size(); i++) {
            accum += chances.get(i);
            if (roll <= accum) return targets.get(i);
        }
        // Reached only if float rounding leaves the roll above the final accumulated sum.
        return null;
    }

    /**
     * Determines the priority level for a target entity.
     * 
     * @param entity The entity to evaluate
     * @return Integer priority value (3=creature, 2=villager, 1=player, 0=invalid)
     */
    private int getTargetPriority(LivingEntity entity) {
        if (entity.m_6095_().m_20674_() == MobCategory.CREATURE) {
            return 3; // But chance logic happens in selectTargetWeighted
        } else if (entity instanceof Villager) {
            return 2;
        } else if (entity instanceof Player) {
            return 1;
        }
        return 0;
    }

    /**
     * Calculates bonus chance for a target based on special conditions.
     * Applies bonuses for witnesses, damaged entities, and vulnerable targets.
     * 
     * @param entity The potential target
     * @param baseChance The base chance before bonuses
     * @return The modified chance value
     */
    private float getBonusTargetChance(LivingEntity entity, float baseChance) {
        float chance = baseChance;
        float multiplier = 1f;

        if (entity instanceof Villager witness) {
            var memory = VillagerData.getMemory(psychoVillager);

            long gameTime = psychoVillager.m_9236_().m_46467_();
            boolean isWitness = memory.getWasWitnessed().stream()
                    .anyMatch(w -> w.witnessUuid().equals(witness.m_20148_()) && w.isRecent(gameTime));

            if (isWitness) {
                // A villager that recently witnessed this psycho gets eight times the weight. This
                // multiplier is applied before the additive health and armor bonuses.
                multiplier *= 8f;
            }
        }

        // The result is undefined if max health is zero.
        float healthPercent = entity.m_21223_() / entity.m_21233_();
        if (healthPercent < 0.5f) { // Already damaged
            multiplier += 1.5f;
        }

        // Armor check
        float armorValue = 0f;
        if (entity instanceof Player player) {
            armorValue = player.m_21230_();

            // Adds a random-urge bonus on the configured probability each time the weight is
            // computed.
            if (Math.random() < CommonConfig.RANDOM_URGE_ATTACK_PLAYER.get())
                multiplier += 2f;
        } else {
            var armorAttr = entity.m_21051_(Attributes.f_22284_);
            if (armorAttr != null) {
                armorValue = (float) armorAttr.m_22135_();
            }
        }
        
        // The bonus falls linearly from +2.0 at 0 armor to +1.0 just below 3 armor. At 3 or more
        // there is no bonus, so the bonus jumps from about 1.0 down to 0 at that threshold.
        if (armorValue < 3f) {  // Low armor
            // The less armor, the more chance. 0 armor gets +2.0
            multiplier += 2.0f - (armorValue / 6.0f * 2.0f);
        }

        // Example: an adult psycho against an unarmored player at full health, with no urge roll,
        // gets 0.15 * (1 + 2) = 0.45.
        return chance * multiplier;
    }

    /**
     * Gets the base chance for targeting an entity based on its category.
     * 
     * @param entity The entity to evaluate
     * @return Base targeting chance
     */
    private float getBaseTargetChance(LivingEntity entity) {
        // Entities outside the three groups keep a weight of zero.
        float chance = 0f;

        if (entity.m_6095_().m_20674_() == MobCategory.CREATURE) {
            if (psychoVillager.m_6162_()) {
                chance = 0.85f;
            } else {
                chance = 0.5f;
            }
        } else if (entity instanceof Villager) {
            if (psychoVillager.m_6162_()) {
                chance = 0.1f;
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

    private boolean isSerialKiller(LivingEntity villager) {
        return villager.getPersistentData().m_128471_("serial_killer");
    }

    /**
     * Determines if an entity is a valid target for attack.
     * Checks various conditions that would make an entity ineligible.
     * 
     * @param entity The entity to check
     * @return True if the entity can be targeted
     */
    private boolean isValidTarget(LivingEntity entity) {
        // Runs inside the world entity query, before the config filters in chooseTarget.
        if (entity == psychoVillager) return false;
        if (entity instanceof PlayerCorpseEntity) return false;
        if (entity instanceof VillagerCorpseEntity) return false;
        if (entity.m_20147_()) return false;
        if (entity instanceof Cat) return false;
        if (entity instanceof Player player) {
            if (CommonConfig.ROLEPLAY.get() && MurderWeapon.isHoldingMurderWeapon(player)) return false;
            // Creative and spectator players are never targets.
            return !player.m_7500_() && !player.m_5833_();
        }
        // Anything that is neither a villager nor a creature, such as monsters, is excluded.
        return entity instanceof Villager || entity.m_6095_().m_20674_() == MobCategory.CREATURE;
    }

    /**
     * Creates a bounding box for target searching, wider while the purge is enabled.
     * 
     * @return An AABB representing the search area
     */
    private AABB getSearchBox() {
        double range = PurgeConfig.enabled ? 48d : 32d;
        // The vertical reach stays at 4 blocks whatever the horizontal range.
        return psychoVillager.m_20191_().m_82377_(range, 4.0, range);
    }

    /**
     * Calculates a dynamic approach distance based on the current time and purge mode.
     * Adds some randomness to make movement less predictable.
     * 
     * @return The squared distance the psycho is willing to approach before attacking
     */
    public double calculateApproachDistanceSqr() {
        if (!PurgeConfig.enabled) {
            // Outside the purge the return value is 32 or 6 with no squaring, unlike the purge
            // branch. Callers treat the result as a squared distance.
            return Chance.roll(0.1f) ? 32f : 6f;
        }

        var dayTime = psychoVillager.m_9236_().m_46468_() % 24000;
        
        double minRange = 2.0;
        double maxRangeStart = 8.0;
        double maxRangeEnd = 32.0;
        
        // Progress from 13500 to 23000, clamped to [0, 1]
        double progress = Math.max(0, Math.min(1.0, (dayTime - 13500.0) / (23000.0 - 13500.0)));
        
        // Quadratic curve for intensity
        double currentMax = maxRangeStart + (maxRangeEnd - maxRangeStart) * (progress * progress);
        
        // Add some randomness per-target selection
        double chosenDistance = minRange + (Math.random() * (currentMax - minRange));
        // Squared to match the documented squared-distance contract. For example, a chosen
        // distance of 5 returns 25.
        return chosenDistance * chosenDistance;
    }
}
