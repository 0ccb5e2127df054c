/*
 * When a living entity dies, decides whether to leave a corpse entity in its place and spawns one
 * copied from the body. Villagers, animals and players each run the same ordered test of the
 * death: a villager killer, then the stored `pv_killed_by_psycho` flag, then a player killer
 * holding the configured weapon or with player-kill corpses enabled, otherwise the setting for
 * other deaths. Villager deaths add a rule for players killing a psycho villager, blood effects,
 * and a chance for a mimic killer to take over the victim's name and job. While purge mode is on,
 * every corpse gets a despawn time one day of ticks after the death.
 */
package io.github.valtetor.psychovillagers.server;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModEntities;
import io.github.valtetor.psychovillagers.ModMain;
import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.common.IAnimalCorpse;
import io.github.valtetor.psychovillagers.entity.AnimalCorpseEntity;
import io.github.valtetor.psychovillagers.entity.ChickenCorpseEntity;
import io.github.valtetor.psychovillagers.entity.CowCorpseEntity;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.entity.HorseCorpseEntity;
import io.github.valtetor.psychovillagers.entity.LlamaCorpseEntity;
import io.github.valtetor.psychovillagers.entity.PigCorpseEntity;
import io.github.valtetor.psychovillagers.entity.PlayerCorpseEntity;
import io.github.valtetor.psychovillagers.entity.RabbitCorpseEntity;
import io.github.valtetor.psychovillagers.entity.SheepCorpseEntity;
import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthCopy;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthDimension;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.PsychoVillagerKillPacket;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoType;
import io.github.valtetor.psychovillagers.util.Chance;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class CorpseOnDeathEventHandler {

    /**
     * Early returns run in a fixed order: the global corpse switch, then the level flag, then
     * labyrinth copies, headless villagers and corpse entities, so killing a corpse never yields
     * another corpse.
     */
    public static void handle(LivingDeathEvent event) {
        if (!CommonConfig.CORPSES.get()) return;

        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();

        if (level.f_46443_) return;

        if (LabyrinthCopy.isCopy(entity)) return;

        if (entity instanceof HeadlessVillagerEntity)
            return;

        if (entity instanceof IAnimalCorpse)
            return;

        if (entity instanceof VillagerCorpseEntity)
            return;

        if (entity instanceof Villager villagerEntity) {
            // True only when all four conditions hold: the config allows it, the killer is a
            // player, the death is outside the labyrinth, and the victim itself is a serial
            // killer.
            boolean playerKilledPsycho = CommonConfig.PLAYER_PSYCHO_KILLS_LEAVE_CORPSE.get()
                    && event.getSource() != null && event.getSource().m_7639_() instanceof Player
                    && !LabyrinthDimension.isLabyrinth(level)
                    && PsychoDataUtil.isSerialKiller(villagerEntity);
            boolean spawnCorpse = playerKilledPsycho;
            // The branches are checked in order, so a villager killer wins over the stored psycho
            // flag, and that flag wins over any player or config rule.
            if (!spawnCorpse) {
                if (event.getSource() != null && event.getSource().m_7639_() instanceof Villager) {
                    spawnCorpse = true;
                } else if (entity.getPersistentData().m_128471_("pv_killed_by_psycho")) {
                    spawnCorpse = true;
                } else if (event.getSource().m_7639_() instanceof Player player) {
                    spawnCorpse = hasCorpseDroppingItemInMainHand(player)
                            || CommonConfig.PLAYER_KILL_CORPSES.get();
                } else {
                    spawnCorpse = CommonConfig.OTHER_KILL_CORPSES.get();
                }
            }
            if (spawnCorpse) {
                // Blood only appears when the corpse exists through the psycho rule alone:
                // player-kill corpses are off, purge is off and the player is not holding the
                // corpse weapon.
                if (playerKilledPsycho && event.getSource().m_7639_() instanceof Player player
                        && CommonConfig.TILE_BLOOD.get() && !CommonConfig.PLAYER_KILL_CORPSES.get() && !PurgeConfig.enabled) {
                    if (!hasCorpseDroppingItemInMainHand(player)) {
                        BloodManager.doSplatterAndBleed(villagerEntity);
                    }
                }
                ServerSoundUtil.playEntitySound(event.getEntity(), ModSounds.KILL_ID);
                // The returned corpse is used again below when a mimic rewrites its profession.
                VillagerCorpseEntity villagerCorpseEntity = spawnVillagerCorpse(villagerEntity);
                NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), new PsychoVillagerKillPacket(entity.m_20148_()));

                // A mimic killer may take over its victim's identity and leave a jobless corpse behind
                if (!PsychoDataUtil.isSerialKiller(villagerEntity) && event.getSource().m_7639_() instanceof Villager killerVillagerEntity) {
                    if (PsychoDataUtil.isSerialKiller(killerVillagerEntity) && PsychoDataUtil.getPsychoType(killerVillagerEntity) == PsychoType.MIMIC && PsychoType.MIMIC.isEnabled()) {
                        // Half of the eligible kills lead to a takeover, and never while purge
                        // mode is on.
                        if (Chance.roll(0.5f) && !PurgeConfig.enabled) {
                            PsychoDataUtil.setMimicUndercover(killerVillagerEntity, true);
                            // The name is stored only the first time, so a mimic that takes over
                            // several victims still keeps its very first name under
                            // `pv_original_name`.
                            if (!killerVillagerEntity.getPersistentData().m_128441_("pv_original_name") && killerVillagerEntity.m_7770_() != null) {
                                killerVillagerEntity.getPersistentData().m_128359_("pv_original_name", killerVillagerEntity.m_7770_().getString());
                            }
                            // An unnamed victim clears the killer's custom name, so the mimic does
                            // not keep showing its own.
                            if (villagerEntity.m_8077_()) {
                                killerVillagerEntity.m_6593_(villagerEntity.m_7770_());
                                killerVillagerEntity.m_20340_(villagerEntity.m_20151_());
                            } else {
                                killerVillagerEntity.m_6593_(null);
                            }

                            VillagerData originalData = killerVillagerEntity.m_7141_();

                            // The first two components come from the victim and the third from the
                            // killer's own data, so the mimic looks like the victim but keeps that
                            // part of its own record.
                            killerVillagerEntity.m_34375_(new VillagerData(villagerEntity.m_7141_().m_35560_(), villagerEntity.m_7141_().m_35571_(), originalData.m_35576_()));

                            VillagerData corpseData = villagerCorpseEntity.m_7141_();
                            // The corpse keeps its first and third components but gets a fixed
                            // profession, so it no longer shows the victim's job, which the mimic
                            // now wears.
                            villagerCorpseEntity.m_34375_(new VillagerData(corpseData.m_35560_(), VillagerProfession.f_35585_, corpseData.m_35576_()));
                        }
                    }
                }
            }
        } else if (entity instanceof Animal animalEntity) {
            // This follows the same ordered rules as villagers, without the psycho-victim rule or
            // the mimic logic.
            boolean spawnCorpse = false;
            if (event.getSource() != null && event.getSource().m_7639_() instanceof Villager) {
                spawnCorpse = true;
            } else if (entity.getPersistentData().m_128471_("pv_killed_by_psycho")) {
                spawnCorpse = true;
            } else if (event.getSource().m_7639_() instanceof Player player) {
                spawnCorpse = hasCorpseDroppingItemInMainHand(player)
                        || CommonConfig.PLAYER_KILL_CORPSES.get();
            } else {
                spawnCorpse = CommonConfig.OTHER_KILL_CORPSES.get();
            }
            if (spawnCorpse) {
                // The sound plays before the species check, so an animal with no corpse type, such
                // as a wolf, still makes the kill sound but leaves no corpse.
                ServerSoundUtil.playEntitySound(event.getEntity(), ModSounds.KILL_ID);
                spawnAnimalCorpse(animalEntity);
            }
        } else if (entity instanceof Player player && !ModMain.corpseModLoaded) {
            if (!CommonConfig.PLAYER_CORPSES.get()) return;

            boolean spawnCorpse = false;
            if (event.getSource() != null && event.getSource().m_7639_() instanceof Villager) {
                spawnCorpse = true;
            } else if (entity.getPersistentData().m_128471_("pv_killed_by_psycho")) {
                spawnCorpse = true;
            } else if (event.getSource().m_7639_() instanceof Player killer) {
                spawnCorpse = hasCorpseDroppingItemInMainHand(killer)
                        || CommonConfig.PLAYER_KILL_CORPSES.get();
            } else {
                spawnCorpse = CommonConfig.OTHER_KILL_CORPSES.get();
            }
            if (spawnCorpse) {
                ServerSoundUtil.playEntitySound(event.getEntity(), ModSounds.KILL_ID);
                // The body's orientation values are copied onto the corpse before it is added, so
                // it lies facing the way the player did.
                PlayerCorpseEntity playerCorpseEntity = new PlayerCorpseEntity(player);
                playerCorpseEntity.m_20359_(player);
                playerCorpseEntity.m_146922_(player.m_146908_());
                playerCorpseEntity.f_19859_ = player.f_19859_;
                playerCorpseEntity.m_146926_(player.m_146909_());
                playerCorpseEntity.f_19860_ = player.f_19860_;
                // The death timestamp and the purge despawn time both use the same game time, so
                // they stay consistent.
                playerCorpseEntity.setDeathTimestamp(level.m_46467_());
                markPurgeCorpse(playerCorpseEntity, level.m_46467_());
                level.m_7967_(playerCorpseEntity);
            }
        }
    }

    /**
     * Resolves the configured weapon ID to an item and falls back to a built-in item when the ID
     * does not parse or the lookup gives null. A configured item counts as soon as it is held. The
     * fallback counts only when the held stack also passes the second check.
     */
    public static boolean hasCorpseDroppingItemInMainHand(Player player) {
        ResourceLocation resourceLocation = ResourceLocation.m_135820_(CommonConfig.MURDER_WEAPON_ITEM_ID.get());
        Item item = null;
        if (resourceLocation != null) {
            item = ForgeRegistries.ITEMS.getValue(resourceLocation);
        }
        if (item == null) {
            item = Items.f_42387_;
        }

        // The default weapon only counts when enchanted
        return player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(item)
                && (player.m_21120_(InteractionHand.MAIN_HAND).m_41793_() || item != Items.f_42387_);
    }

    /**
     * Builds a villager corpse that mirrors the body's position, orientation values, baby state,
     * custom name, name visibility and villager data, and records the victim's name together with
     * the death time. Returns null, and spawns nothing, when the villager's level is not a
     * `ServerLevel`.
     */
    private static VillagerCorpseEntity spawnVillagerCorpse(Villager oldVillager) {
        if (oldVillager.m_9236_() instanceof ServerLevel level) {
            VillagerCorpseEntity villagerCorpse = new VillagerCorpseEntity(ModEntities.VILLAGER_CORPSE.get(), level);
            villagerCorpse.m_20359_(oldVillager);
            villagerCorpse.m_146922_(oldVillager.m_146908_());
            villagerCorpse.f_19859_ = oldVillager.f_19859_;
            villagerCorpse.m_146926_(oldVillager.m_146909_());
            villagerCorpse.f_19860_ = oldVillager.f_19860_;
            villagerCorpse.f_20883_ = oldVillager.f_20883_;
            villagerCorpse.f_20884_ = oldVillager.f_20884_;
            villagerCorpse.f_20885_ = oldVillager.f_20885_;
            villagerCorpse.f_20886_ = oldVillager.f_20886_;
            if (oldVillager.m_6162_()) {
                villagerCorpse.setBaby(true);
            }

            villagerCorpse.m_6593_(oldVillager.m_7770_());
            villagerCorpse.m_20340_(oldVillager.m_20151_());

            villagerCorpse.setVictimData(io.github.valtetor.psychovillagers.villager.VillagerData.getName(oldVillager), level.m_46467_());

            villagerCorpse.m_34375_(oldVillager.m_7141_());
            markPurgeCorpse(villagerCorpse, level.m_46467_());
            level.m_7967_(villagerCorpse);
            return villagerCorpse;
        }
        return null;
    }

    /**
     * Chooses a corpse type by checking the animal's class in a fixed order, stopping at the first
     * match. Any other animal leaves no corpse and sends no packet.
     */
    private static void spawnAnimalCorpse(Animal oldAnimal) {
        if (oldAnimal.m_9236_() instanceof ServerLevel level) {
            AnimalCorpseEntity animalCorpse = null;
            if (oldAnimal instanceof Cow) {
                animalCorpse = new CowCorpseEntity(ModEntities.COW_CORPSE.get(), level);
            } else if (oldAnimal instanceof Pig) {
                animalCorpse = new PigCorpseEntity(ModEntities.PIG_CORPSE.get(), level);
            } else if (oldAnimal instanceof Sheep) {
                animalCorpse = new SheepCorpseEntity(ModEntities.SHEEP_CORPSE.get(), level);
            } else if (oldAnimal instanceof Chicken) {
                animalCorpse = new ChickenCorpseEntity(ModEntities.CHICKEN_CORPSE.get(), level);
            } else if (oldAnimal instanceof Rabbit) {
                animalCorpse = new RabbitCorpseEntity(ModEntities.RABBIT_CORPSE.get(), level);
            } else if (oldAnimal instanceof Horse) {
                animalCorpse = new HorseCorpseEntity(ModEntities.HORSE_CORPSE.get(), level);
            } else if (!(oldAnimal instanceof Donkey) && oldAnimal instanceof Llama) {
                animalCorpse = new LlamaCorpseEntity(ModEntities.LLAMA_CORPSE.get(), level);
            }
            if (animalCorpse == null) return;

            animalCorpse.m_20359_(oldAnimal);
            animalCorpse.m_146922_(oldAnimal.m_146908_());
            animalCorpse.f_19859_ = oldAnimal.f_19859_;
            animalCorpse.m_146926_(oldAnimal.m_146909_());
            animalCorpse.f_19860_ = oldAnimal.f_19860_;

            animalCorpse.setDeathTimestamp(level.m_46467_());
            markPurgeCorpse(animalCorpse, level.m_46467_());
            level.m_7967_(animalCorpse);

            // The kill packet goes to players tracking the dead animal, and only once a corpse has
            // actually been spawned.
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> oldAnimal), new PsychoVillagerKillPacket(oldAnimal.m_20148_()));
        }
    }

    /**
     * While purge mode is on, stores a despawn time one day of ticks after the death. For example,
     * a death at game time 1000 stores 25000. With purge off, nothing is written.
     */
    private static void markPurgeCorpse(net.minecraft.world.entity.LivingEntity corpse, long gameTime) {
        if (!PurgeConfig.enabled) return;
        corpse.getPersistentData().m_128356_("pv_purge_corpse_despawn_at", gameTime + 24000L);
    }
}
