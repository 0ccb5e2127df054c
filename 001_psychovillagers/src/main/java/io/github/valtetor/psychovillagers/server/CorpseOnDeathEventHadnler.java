/*
 * Holds the same death-to-corpse logic as CorpseEvent in a class without event annotations, so its
 * static handle method acts only when other code passes it a LivingDeathEvent. Villager deaths
 * that qualify produce a HeadlessVillagerEntity, a kill packet for tracking clients, and possibly
 * the mimic disguise of a serial-killer killer. Animal deaths that qualify produce the corpse type
 * matching the species. Dead corpses are ignored, so corpses never spawn corpses.
 */
package io.github.valtetor.psychovillagers.server;

import io.github.valtetor.psychovillagers.Chance;
import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.common.CatCorpseEntity;
import io.github.valtetor.psychovillagers.common.ChickenCorpseEntity;
import io.github.valtetor.psychovillagers.common.CowCorpseEntity;
import io.github.valtetor.psychovillagers.common.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.common.HorseCorpseEntity;
import io.github.valtetor.psychovillagers.common.IAnimalCorpse;
import io.github.valtetor.psychovillagers.common.LlamaCorpseEntity;
import io.github.valtetor.psychovillagers.common.ModEntityTypes;
import io.github.valtetor.psychovillagers.common.PigCorpseEntity;
import io.github.valtetor.psychovillagers.common.RabbitCorpseEntity;
import io.github.valtetor.psychovillagers.common.SheepCorpseEntity;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.PsychoVillagerKillPacket;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.network.PacketDistributor;

public class CorpseOnDeathEventHadnler {
    public static void handle(LivingDeathEvent event) {
        // Nothing runs unless the corpse setting in CommonConfig is on.
        if (!CommonConfig.CORPSES.get()) return;

        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();

        // Returns when f_46443_ is set on the level; everything below runs only where it is false.
        if (level.f_46443_) return;

        // Corpses themselves never leave corpses
        if (entity instanceof HeadlessVillagerEntity) return;
        // Placed ahead of the villager and animal branches so a dying corpse never reaches them.
        if (entity instanceof IAnimalCorpse) return;

        // Handle Villagers
        if (entity instanceof Villager villager) {
            // Else-if order means the earliest true condition wins and later ones are skipped.
            boolean spawnCorpse = false;

            // Condition 1: Killed by another villager
            if (event.getSource() != null && event.getSource().m_7639_() instanceof Villager) {
                spawnCorpse = true;
            }
            // Condition 2: Flagged as killed by psycho
            else if (entity.getPersistentData().m_128471_("pv_killed_by_psycho")) {
                spawnCorpse = true;
            }
            // Condition 3: Killed by a player holding a particular item
            else if (event.getSource().m_7639_() instanceof Player player &&
                    (player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(Items.f_42387_) &&
                            player.m_21120_(InteractionHand.MAIN_HAND).m_41793_())) {
                spawnCorpse = true;
            }

            if (spawnCorpse) {
                // Spawned first because the mimic block below edits this corpse's profession. The
                // packet then sends the victim's UUID to clients tracking the entity.
                HeadlessVillagerEntity corpse = spawnHeadlessVillagerCorpse(villager);

                // Send packet
                NetworkHandler.CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                        new PsychoVillagerKillPacket(entity.m_20148_())
                );

                // Mimic logic (if the victim was a regular villager and killer is serial killer)
                if (!ServerEventListener.isSerialKiller(villager) &&
                        event.getSource().m_7639_() instanceof Villager killer &&
                        ServerEventListener.isSerialKiller(killer)) {

                    // Ratio example: with PSYCHO_CHANCE at its default the result is 0.33; at half
                    // the default it doubles to 0.66. Lower settings mean a likelier mimic.
                    float chance = (float)(0.33 * (CommonConfig.PSYCHO_CHANCE.getDefault() / CommonConfig.PSYCHO_CHANCE.get()));
                    // Values above 1 are possible when the setting is small, hence the
                    // Mth.m_14036_ call with 0 and 1 before rolling.
                    boolean rolledMimic = Chance.roll(Mth.m_14036_(chance, 0.0F, 1.0F));
                    // In debug mode a fixed 0.5 roll replaces the scaled one.
                    if (CommonConfig.DEBUG) rolledMimic = Chance.roll(0.5f);
                    // The PURGE setting vetoes the mimic even after a successful roll.
                    if (rolledMimic && !CommonConfig.PURGE.get()) {
                        if (CommonConfig.DEBUG_LOG) {
                            System.out.println("[PV] mimic");
                        }

                        PsychoDataUtil.setMimicUndercover(killer, true);

                        // A victim for which m_8077_ is true lends the killer its m_7770_ value
                        // and m_20151_ setting. Otherwise m_6593_ on the killer is nulled.
                        if (villager.m_8077_()) {
                            killer.m_6593_(villager.m_7770_());
                            killer.m_20340_(villager.m_20151_());
                        } else {
                            killer.m_6593_(null);
                        }

                        // Victim's first two VillagerData parts, including the profession, plus
                        // the killer's own third part.
                        VillagerData oldData = killer.m_7141_();
                        killer.m_34375_(new VillagerData(
                                villager.m_7141_().m_35560_(),
                                villager.m_7141_().m_35571_(),
                                oldData.m_35576_()
                        ));

                        // Keeps the corpse's other two parts and replaces only the profession with
                        // VillagerProfession.f_35585_. The copied profession then appears only on
                        // the disguised killer.
                        VillagerData corpseData = corpse.m_7141_();
                        corpse.m_34375_(new VillagerData(
                                corpseData.m_35560_(),
                                VillagerProfession.f_35585_,
                                corpseData.m_35576_()
                        ));
                    }
                }


                // Ends handling once a villager corpse exists; villagers that met no condition
                // continue to the animal check.
                return;
            }
        }

        // Handle Animals
        if (entity instanceof Animal animal) {
            // Independent ifs: any one condition sets the flag, and none prevents the others from
            // being checked.
            boolean spawnCorpse = false;

            // Condition 1: Flagged as killed by psycho
            if (entity.getPersistentData().m_128471_("pv_killed_by_psycho")) {
                spawnCorpse = true;
            }
            // Every animal death qualifies in debug mode.
            if (CommonConfig.DEBUG) spawnCorpse = true;

            // Condition 2: Killed by a player holding a particular item
            if (event.getSource().m_7639_() instanceof Player player &&
                    (player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(Items.f_42387_) &&
                            player.m_21120_(InteractionHand.MAIN_HAND).m_41793_())) {
                spawnCorpse = true;
            }

            if (spawnCorpse) {
                // The helper decides by species and may still spawn nothing.
                spawnAnimalCorpse(animal);
            }
        }
    }

    /**
     * Creates a HeadlessVillagerEntity matching the dead villager and gives it to level.m_7967_.
     * Returns the corpse, or null when the level is not a ServerLevel.
     */
    private static HeadlessVillagerEntity spawnHeadlessVillagerCorpse(Villager oldVillager) {
        if (oldVillager.m_9236_() instanceof ServerLevel level) {
            HeadlessVillagerEntity corpse = new HeadlessVillagerEntity(ModEntityTypes.HEADLESS_VILLAGER.get(), level);

            // Each paired value is copied across through both setter and field, so every slot
            // matches the villager's.
            corpse.m_20359_(oldVillager);
            corpse.m_146922_(oldVillager.m_146908_());
            corpse.f_19859_ = oldVillager.f_19859_;
            corpse.m_146926_(oldVillager.m_146909_());
            corpse.f_19860_ = oldVillager.f_19860_;
            corpse.f_20883_ = oldVillager.f_20883_;
            corpse.f_20884_ = oldVillager.f_20884_;
            corpse.f_20885_ = oldVillager.f_20885_;
            corpse.f_20886_ = oldVillager.f_20886_;

            // The flag is set only for a villager whose m_6162_ is true.
            if (oldVillager.m_6162_()) {
                corpse.m_6863_(true);
            }

            corpse.m_6593_(oldVillager.m_7770_());
            corpse.m_20340_(oldVillager.m_20151_());

            corpse.m_21530_();

            corpse.setCorpseMode(true);
            corpse.setBleedingStateForCorpse();
            // The project's VillagerData is named in full to keep it apart from the Minecraft
            // class imported above. It stores the victim's name with the level's current m_46467_
            // value.
            corpse.setVictimData(io.github.valtetor.psychovillagers.villager.VillagerData.getName(oldVillager), level.m_46467_());

            // A full copy here; the mimic step may later replace its profession.
            corpse.m_34375_(oldVillager.m_7141_());

            // Called last so the level gets a fully configured corpse.
            level.m_7967_(corpse);

            return corpse;
        }
        return null;
    }

    /**
     * Builds the species-matched corpse for a dying animal on a ServerLevel, copies position and
     * paired values, timestamps it if it implements IAnimalCorpse and passes it to level.m_7967_.
     */
    private static void spawnAnimalCorpse(Animal animal) {
        if (animal.m_9236_() instanceof ServerLevel level) {
            EntityType<? extends Animal> corpseType = null;

            Mob mob = null;

            // The first instanceof test that matches decides the corpse type.
            if (animal instanceof Cow)
                mob = new CowCorpseEntity(ModEntityTypes.COW_CORPSE.get(), level);
            else if (animal instanceof Pig)
                mob = new PigCorpseEntity(ModEntityTypes.PIG_CORPSE.get(), level);
            else if (animal instanceof Sheep)
                mob = new SheepCorpseEntity(ModEntityTypes.SHEEP_CORPSE.get(), level);
            else if (animal instanceof Chicken)
                mob = new ChickenCorpseEntity(ModEntityTypes.CHICKEN_CORPSE.get(), level);
            else if (animal instanceof Rabbit)
                mob = new RabbitCorpseEntity(ModEntityTypes.RABBIT_CORPSE.get(), level);
            else if (animal instanceof Horse)
                mob = new HorseCorpseEntity(ModEntityTypes.HORSE_CORPSE.get(), level);
            else if (!(animal instanceof Donkey)) {
                // Donkeys get no corpse
                if (animal instanceof Llama)
                    mob = new LlamaCorpseEntity(ModEntityTypes.LLAMA_CORPSE.get(), level);
                else if (animal instanceof Cat)
                    mob = new CatCorpseEntity(ModEntityTypes.CAT_CORPSE.get(), level);
            }

            // Species outside the chain, donkeys included, leave mob null and stop here.
            if (mob == null) return;

            mob.m_20359_(animal);
            mob.m_146922_(animal.m_146908_());
            mob.f_19859_ = animal.f_19859_;
            mob.m_146926_(animal.m_146909_());
            mob.f_19860_ = animal.f_19860_;
            mob.m_21530_();

            // The level's m_46467_ value becomes the death timestamp of IAnimalCorpse corpses.
            if (mob instanceof IAnimalCorpse) ((IAnimalCorpse) mob).setDeathTimestamp(level.m_46467_());

            level.m_7967_(mob);

            return;
        }
    }
}
