/*
 * Listens for LivingDeathEvent on the Forge event bus and, when CommonConfig.CORPSES is on, adds a
 * corpse entity where a marked creature died. A villager gets a HeadlessVillagerEntity if the
 * damage source's m_7639_ is a Villager or its persistent data holds killed_by_psycho. An Animal
 * that is not itself an IAnimalCorpse gets a species-specific corpse when flagged the same way, or
 * on every death when CommonConfig.DEBUG is set. Both spawn helpers copy position and angles from
 * the dying entity, finish configuring the corpse, and only then add it with m_7967_.
 */
package io.github.valtetor.psychovillagers.common;

import io.github.valtetor.psychovillagers.CommonConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class CorpseEvent {
    public static Set<String> killedByPsycho = new HashSet<>();

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Checked first, so nothing else runs when corpses are switched off.
        if(!CommonConfig.CORPSES.get()) return;

        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();

        // Stops when f_46443_ is true. Both helpers additionally require a ServerLevel before
        // spawning.
        if (level.f_46443_) return;

        if (entity instanceof Villager villager) {
            boolean shouldSpawnCorpse = false;

            // A null source skips straight to the persistent-data flag. Either condition alone is
            // enough.
            if (event.getSource() != null && event.getSource().m_7639_() instanceof Villager) {
                shouldSpawnCorpse = true;
            } else if (entity.getPersistentData().m_128471_("killed_by_psycho")) {
                shouldSpawnCorpse = true;
            }

            if (shouldSpawnCorpse) {
                spawnHeadlessVillagerCorpse(villager);
                // A villager that gets a corpse returns here. One that matches neither condition
                // falls through to the animal check.
                return;
            }
        }

        // Excluding IAnimalCorpse stops a corpse's own death from spawning another corpse.
        if (entity instanceof Animal animal && !(entity instanceof IAnimalCorpse)) {
            boolean spawnCorpse = false;

            if (entity.getPersistentData().m_128471_("killed_by_psycho")) {
                spawnCorpse = true;
            }

            // With DEBUG set, every eligible animal death produces a corpse regardless of the
            // flag.
            if(CommonConfig.DEBUG) spawnCorpse = true;

            if (spawnCorpse) {
                spawnAnimalCorpse(animal);
            }
        }
    }

    /**
     * Builds a HeadlessVillagerEntity in the old villager's ServerLevel, copies its state across,
     * puts it in corpse mode and adds it to the level. A non-server level spawns nothing.
     */
    private static void spawnHeadlessVillagerCorpse(Villager oldVillager) {
        if (oldVillager.m_9236_() instanceof ServerLevel serverLevel) {
            HeadlessVillagerEntity headlessVillager =
                    new HeadlessVillagerEntity(ModEntityTypes.HEADLESS_VILLAGER.get(), serverLevel);

            // Carries the m_6162_ state over to the corpse.
            if (oldVillager.m_6162_()) {
                headlessVillager.m_6863_(true);
            }

            // The angles are read once, then written both through the setters and directly into
            // the paired fields. The first angle also goes into four more fields, so the corpse's
            // angle state starts from one consistent set of values.
            float yaw = oldVillager.m_146908_();
            float pitch = oldVillager.m_146909_();

            headlessVillager.m_20359_(oldVillager);
            headlessVillager.m_146922_(yaw);
            headlessVillager.f_19859_ = yaw;
            headlessVillager.m_146926_(pitch);
            headlessVillager.f_19860_ = pitch;

            headlessVillager.f_20883_ = yaw;
            headlessVillager.f_20884_ = yaw;
            headlessVillager.f_20885_ = yaw;
            headlessVillager.f_20886_ = yaw;

            // The remaining state comes over through getter/setter pairs. The m_34375_ argument
            // combines headlessVillager's own m_7141_ with a value taken from the old villager.
            headlessVillager.m_6593_(oldVillager.m_7770_());

            headlessVillager.m_20340_(oldVillager.m_20151_());

            headlessVillager.m_21530_();

            headlessVillager.m_28464_(oldVillager.m_7141_().m_35560_());

            headlessVillager.m_34375_(headlessVillager.m_7141_().m_35565_(oldVillager.m_7141_().m_35571_()));

            // Both corpse calls happen before m_7967_, so the entity enters the level already in
            // corpse mode.
            headlessVillager.setCorpseMode(true);
            headlessVillager.setBleedingStateForCorpse();

            serverLevel.m_7967_(headlessVillager);
        }
    }

    /**
     * Maps the dead animal to a matching corpse type, copies its position and angles, and adds the
     * corpse to the ServerLevel.
     */
    private static void spawnAnimalCorpse(Animal animal) {
        if (animal.m_9236_() instanceof ServerLevel serverLevel) {
            EntityType<? extends Animal> corpseType = null;
            Entity corpseEntity = null;

            // The first matching instanceof wins, so a subclass of one of these types gets that
            // type's corpse. An animal matching none reaches the null check and spawns nothing.
            if (animal instanceof Cow) {
                corpseEntity = new CowCorpseEntity(ModEntityTypes.COW_CORPSE.get(), serverLevel);
            } else if (animal instanceof Pig) {
                corpseEntity = new PigCorpseEntity(ModEntityTypes.PIG_CORPSE.get(), serverLevel);
            } else if(animal instanceof Sheep) {
                corpseEntity = new SheepCorpseEntity(ModEntityTypes.SHEEP_CORPSE.get(), serverLevel);
            } else if(animal instanceof Chicken) {
                corpseEntity = new ChickenCorpseEntity(ModEntityTypes.CHICKEN_CORPSE.get(), serverLevel);
            } else if(animal instanceof Rabbit) {
                corpseEntity = new RabbitCorpseEntity(ModEntityTypes.RABBIT_CORPSE.get(), serverLevel);
            } else if(animal instanceof Horse) {
                corpseEntity = new HorseCorpseEntity(ModEntityTypes.HORSE_CORPSE.get(), serverLevel);
            } else if(animal instanceof Donkey) {
                corpseEntity = new DonkeyCorpseEntity(ModEntityTypes.DONKEY_CORPSE.get(), serverLevel);
            } else if(animal instanceof Llama) {
                corpseEntity = new LlamaCorpseEntity(ModEntityTypes.LLAMA_CORPSE.get(), serverLevel);
            } else if(animal instanceof Cat) {
                corpseEntity = new CatCorpseEntity(ModEntityTypes.CAT_CORPSE.get(), serverLevel);
            }

            if (corpseEntity == null) return;

            // Position, both angles and their paired fields all come from the dead animal.
            corpseEntity.m_20359_(animal);
            corpseEntity.m_146922_(animal.m_146908_());
            corpseEntity.f_19859_ = animal.f_19859_;
            corpseEntity.m_146926_(animal.m_146909_());
            corpseEntity.f_19860_ = animal.f_19860_;
            ((Animal) corpseEntity).m_21530_();

            serverLevel.m_7967_(corpseEntity);
        }
    }
}
