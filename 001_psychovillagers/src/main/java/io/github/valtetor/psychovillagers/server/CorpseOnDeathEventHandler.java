/*
 * Turns the deaths of villagers, farm animals and players on the server into corpse entities when
 * the config and the cause of death allow it. handle picks a branch by entity type and decides in
 * a fixed order whether to spawn a corpse: a villager killer, then the persistent psycho-kill
 * flag, then a player killer (murder weapon or config), and finally the config for any other
 * cause. Each branch plays the kill sound and builds a corpse that copies the victim's position
 * and rotation. markPurgeCorpse gives the corpse a despawn tick when purge is on. Clients tracking
 * the victim get a kill packet for villagers and for animals that have a corpse type. A MIMIC
 * serial killer may also take on its villager victim's name and look.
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
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.PsychoVillagerKillPacket;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoType;
import io.github.valtetor.psychovillagers.util.Chance;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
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
     * Entry point for LivingDeathEvent; every branch ends by returning or by doing nothing, so at
     * most one corpse is spawned per death.
     */
    public static void handle(LivingDeathEvent event) {
        if (!CommonConfig.CORPSES.get()) return;

        LivingEntity entity = event.getEntity();
        Level level = entity.level();
        // Only the server spawns corpses; the client-side copy of the event stops here.
        if (level.isClientSide) return;

        // Headless villagers, animal corpses and villager corpses leave no corpse when they die,
        // so a corpse dying never spawns another corpse.
        if (entity instanceof HeadlessVillagerEntity) {
            return;
        }

        if (entity instanceof IAnimalCorpse) return;

        if (entity instanceof VillagerCorpseEntity) return;

        //Villager to Villager Corpse
        if (entity instanceof Villager villager) {
            // Example: a zombie kills an unflagged villager, so none of the earlier checks match
            // and OTHER_KILL_CORPSES alone decides.
            boolean spawnCorpse = false;

            if (event.getSource() != null && event.getSource().getEntity() instanceof Villager)
                spawnCorpse = true;
            else if (entity.getPersistentData().getBoolean("pv_killed_by_psycho"))
                spawnCorpse = true;
            else if (event.getSource().getEntity() instanceof Player player)
                spawnCorpse = hasCorpseDroppingItemInMainHand(player) || CommonConfig.PLAYER_KILL_CORPSES.get();
            else
                spawnCorpse = CommonConfig.OTHER_KILL_CORPSES.get();

            if (spawnCorpse) {
                ServerSoundUtil.playEntitySound(event.getEntity(), ModSounds.KILL_ID);

                VillagerCorpseEntity corpse = spawnVillagerCorpse(villager);

                // Tells every client tracking the victim, by UUID, that a kill happened.
                NetworkHandler.CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                        new PsychoVillagerKillPacket(entity.getUUID()));

                // Only a non-psycho victim killed by a villager that is a serial killer of type
                // MIMIC can trigger the disguise.
                if (!PsychoDataUtil.isSerialKiller(villager) && event.getSource().getEntity() instanceof Villager killer && PsychoDataUtil.isSerialKiller(killer) && PsychoDataUtil.getPsychoType(killer) == PsychoType.MIMIC) {

                    // chance to transform into the victim
                    boolean rolledMimic = Chance.roll(0.5f);
                    // A 50% roll, and it is skipped entirely while purge is enabled.
                    if (rolledMimic && !PurgeConfig.enabled) {
                        PsychoDataUtil.setMimicUndercover(killer, true);

                        // keep original name if we haven't saved it yet
                        if (!killer.getPersistentData().contains("pv_original_name") && killer.getCustomName() != null)
                            killer.getPersistentData().putString("pv_original_name", killer.getCustomName().getString());

                        // copy name if the victim had one
                        if (villager.hasCustomName()) {
                            // If the victim had no custom name, the killer's name is cleared so
                            // the two still match.
                            killer.setCustomName(villager.getCustomName());
                            killer.setCustomNameVisible(villager.isCustomNameVisible());
                        } else killer.setCustomName(null);

                        //Copy the villager type and profession, while keeping the killer's level
                        VillagerData oldData = killer.getVillagerData();
                        // Type and profession come from the victim, but the level comes from the
                        // killer's own data.
                        killer.setVillagerData(new VillagerData(villager.getVillagerData().getType(), villager.getVillagerData().getProfession(), oldData.getLevel()));

                        //Make corpse look unemployed
                        VillagerData corpseData = corpse.getVillagerData();
                        // The corpse's profession is reset to NONE, so the victim's job now shows
                        // only on the disguised killer.
                        corpse.setVillagerData(new VillagerData(corpseData.getType(), VillagerProfession.NONE, corpseData.getLevel()));
                    }
                }
                // Ends handling only after a corpse was spawned; otherwise control falls through
                // to the animal and player checks.
                return;
            }
        }
        // Uses the same decision order as villagers but sends no sound or packet of its own;
        // spawnAnimalCorpse sends the packet.
        if (entity instanceof Animal animal) {
            boolean spawnCorpse = false;

            if (event.getSource() != null && event.getSource().getEntity() instanceof Villager)
                spawnCorpse = true;
            else if (entity.getPersistentData().getBoolean("pv_killed_by_psycho"))
                spawnCorpse = true;
            else if (event.getSource().getEntity() instanceof Player player)
                spawnCorpse = hasCorpseDroppingItemInMainHand(player) || CommonConfig.PLAYER_KILL_CORPSES.get();
            else
                spawnCorpse = CommonConfig.OTHER_KILL_CORPSES.get();

            if (spawnCorpse) {
                ServerSoundUtil.playEntitySound(event.getEntity(), ModSounds.KILL_ID);

                // The kill sound has already played even when this animal kind has no corpse type.
                spawnAnimalCorpse(animal);
                return;
            }
        }
        //Player corpse
        if (entity instanceof Player player && !ModMain.corpseModLoaded) {
            if (!CommonConfig.PLAYER_CORPSES.get()) return;

            boolean spawnCorpse = false;

            if (event.getSource() != null && event.getSource().getEntity() instanceof Villager)
                spawnCorpse = true;
            else if (entity.getPersistentData().getBoolean("pv_killed_by_psycho"))
                spawnCorpse = true;
            else if (event.getSource().getEntity() instanceof Player killer) {
                spawnCorpse = hasCorpseDroppingItemInMainHand(killer) || CommonConfig.PLAYER_KILL_CORPSES.get();
            } else
                spawnCorpse = CommonConfig.OTHER_KILL_CORPSES.get();

            if (spawnCorpse) {
                // Spawn the player corpse
                ServerSoundUtil.playEntitySound(event.getEntity(), ModSounds.KILL_ID);

                PlayerCorpseEntity corpse = new PlayerCorpseEntity(player);
                corpse.copyPosition(player);

                corpse.setYRot(player.getYRot());
                // Previous-tick rotations are copied too, so the first interpolated frame starts
                // from the player's real facing.
                corpse.yRotO = player.yRotO;
                corpse.setXRot(player.getXRot());
                corpse.xRotO = player.xRotO;

                // The timestamp is in game ticks, the same clock markPurgeCorpse uses.
                corpse.setDeathTimestamp(level.getGameTime());

                markPurgeCorpse(corpse, level.getGameTime());

                level.addFreshEntity(corpse);
            }
        }
    }

    /**
     * Returns true if the main hand holds the configured murder weapon. An id that fails to parse,
     * or a lookup that gives null, falls back to the iron hoe, which counts only when enchanted.
     * Example: with "minecraft:diamond_sword" configured, any diamond sword counts, enchanted or
     * not.
     */
    public static boolean hasCorpseDroppingItemInMainHand(Player player) {
        ResourceLocation rl = ResourceLocation.tryParse(CommonConfig.MURDER_WEAPON_ITEM_ID.get());
        Item item = null;
        if (rl != null) item = ForgeRegistries.ITEMS.getValue(rl);
        if (item == null) item = Items.IRON_HOE;

        // the default weapon only counts when enchanted
        return player.getItemInHand(InteractionHand.MAIN_HAND).is(item) && (player.getItemInHand(InteractionHand.MAIN_HAND).isEnchanted() || item != Items.IRON_HOE);
    }

    /**
     * Builds a villager corpse that copies pose, baby state, name and villager data, adds it to
     * the world and returns it so handle can still change its data. Returns null when the level is
     * not a ServerLevel.
     */
    private static VillagerCorpseEntity spawnVillagerCorpse(Villager oldVillager) {
        if (oldVillager.level() instanceof ServerLevel serverLevel) {
            VillagerCorpseEntity corpse = new VillagerCorpseEntity(ModEntities.VILLAGER_CORPSE.get(), serverLevel);

            corpse.copyPosition(oldVillager);

            corpse.setYRot(oldVillager.getYRot());
            corpse.yRotO = oldVillager.yRotO;
            corpse.setXRot(oldVillager.getXRot());
            corpse.xRotO = oldVillager.xRotO;

            // Body and head yaw are copied separately from the entity yaw because a villager's
            // body and head can face different ways.
            corpse.yBodyRot = oldVillager.yBodyRot;
            corpse.yBodyRotO = oldVillager.yBodyRotO;
            corpse.yHeadRot = oldVillager.yHeadRot;
            corpse.yHeadRotO = oldVillager.yHeadRotO;
            if (oldVillager.isBaby()) corpse.setBaby(true);

            corpse.setCustomName(oldVillager.getCustomName());
            corpse.setCustomNameVisible(oldVillager.isCustomNameVisible());

            // Uses the mod's own VillagerData helper, written with its full name because the
            // vanilla VillagerData is imported under the same simple name.
            corpse.setVictimData(io.github.valtetor.psychovillagers.villager.VillagerData.getName(oldVillager), serverLevel.getGameTime());

            // Copying the full villager data keeps the victim's type, profession and level; the
            // mimic branch may then replace the profession.
            corpse.setVillagerData(oldVillager.getVillagerData());

            markPurgeCorpse(corpse, serverLevel.getGameTime());

            serverLevel.addFreshEntity(corpse);

            return corpse;
        }
        return null;
    }

    /**
     * Maps the animal's class to a corpse type, and the first matching instanceof wins. Donkeys,
     * and any animal not listed, get no corpse.
     */
    private static void spawnAnimalCorpse(Animal animal) {
        if (animal.level() instanceof ServerLevel serverLevel) {
            AnimalCorpseEntity corpseEntity = null;

            if (animal instanceof Cow)
                corpseEntity = new CowCorpseEntity(ModEntities.COW_CORPSE.get(), serverLevel);
            else if (animal instanceof Pig)
                corpseEntity = new PigCorpseEntity(ModEntities.PIG_CORPSE.get(), serverLevel);
            else if (animal instanceof Sheep)
                corpseEntity = new SheepCorpseEntity(ModEntities.SHEEP_CORPSE.get(), serverLevel);
            else if (animal instanceof Chicken)
                corpseEntity = new ChickenCorpseEntity(ModEntities.CHICKEN_CORPSE.get(), serverLevel);
            else if (animal instanceof Rabbit)
                corpseEntity = new RabbitCorpseEntity(ModEntities.RABBIT_CORPSE.get(), serverLevel);
            else if (animal instanceof Horse)
                corpseEntity = new HorseCorpseEntity(ModEntities.HORSE_CORPSE.get(), serverLevel);
            else if (animal instanceof Donkey)
                corpseEntity = null;
            else if (animal instanceof Llama)
                corpseEntity = new LlamaCorpseEntity(ModEntities.LLAMA_CORPSE.get(), serverLevel);

            // No corpse type means nothing is spawned and no kill packet is sent.
            if (corpseEntity == null) return;

            corpseEntity.copyPosition(animal);

            corpseEntity.setYRot(animal.getYRot());
            corpseEntity.yRotO = animal.yRotO;
            corpseEntity.setXRot(animal.getXRot());
            corpseEntity.xRotO = animal.xRotO;

            corpseEntity.setDeathTimestamp(serverLevel.getGameTime());

            markPurgeCorpse(corpseEntity, serverLevel.getGameTime());

            serverLevel.addFreshEntity(corpseEntity);

            // Same packet type as for villager kills, sent after the corpse has been added.
            NetworkHandler.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> animal),
                    new PsychoVillagerKillPacket(animal.getUUID()));
        }
    }

    /**
     * Does nothing unless purge is enabled; otherwise it stores a despawn tick one full day (24000
     * ticks) ahead. Example: at game time 1000 it stores 25000.
     */
    private static void markPurgeCorpse(LivingEntity corpse, long gameTime) {
        if (!PurgeConfig.enabled) return;
        corpse.getPersistentData().putLong("pv_purge_corpse_despawn_at", gameTime + 24000L);
    }
}
