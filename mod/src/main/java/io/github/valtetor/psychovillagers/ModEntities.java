/*
 * Declares ten entity types in one deferred register under the psycho_villagers namespace: a
 * headless villager plus corpses for cows, pigs, sheep, chickens, rabbits, horses, llamas, players
 * and villagers. Each builder uses MobCategory.MISC, passes its own pair of floats to m_20699_,
 * passes the same 8 to m_20702_ and 3 to m_20717_, and builds with its registry id as the name.
 * Because the class listens on the mod bus, it also answers the attribute creation event, handing
 * each registered type the attribute set of a vanilla mob. That handler reads every RegistryObject
 * with get(), relying on the entity registry being filled first.
 */
package io.github.valtetor.psychovillagers;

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

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod bus is required here because EntityAttributeCreationEvent is posted there, not on the
 * default Forge bus.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "psycho_villagers");

    /**
     * Takes the same 0.6 and 1.95 as VILLAGER_CORPSE and shares the Villager attribute set below.
     */
    public static final RegistryObject<EntityType<HeadlessVillagerEntity>> HEADLESS_VILLAGER =
            ENTITY_TYPES.register("headless_villager", () ->
                    EntityType.Builder.<HeadlessVillagerEntity>m_20704_(HeadlessVillagerEntity::new, MobCategory.MISC)
                            .m_20699_(0.6F, 1.95F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("headless_villager"));

    public static final RegistryObject<EntityType<CowCorpseEntity>> COW_CORPSE =
            ENTITY_TYPES.register("cow_corpse", () ->
                    EntityType.Builder.<CowCorpseEntity>m_20704_(CowCorpseEntity::new, MobCategory.MISC)
                            .m_20699_(0.9F, 1.4F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("cow_corpse"));

    public static final RegistryObject<EntityType<PigCorpseEntity>> PIG_CORPSE =
            ENTITY_TYPES.register("pig_corpse", () ->
                    EntityType.Builder.<PigCorpseEntity>m_20704_(PigCorpseEntity::new, MobCategory.MISC)
                            .m_20699_(0.9F, 0.9F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("pig_corpse"));

    public static final RegistryObject<EntityType<SheepCorpseEntity>> SHEEP_CORPSE =
            ENTITY_TYPES.register("sheep_corpse", () ->
                    EntityType.Builder.<SheepCorpseEntity>m_20704_(SheepCorpseEntity::new, MobCategory.MISC)
                            .m_20699_(0.9F, 1.3F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("sheep_corpse"));

    public static final RegistryObject<EntityType<ChickenCorpseEntity>> CHICKEN_CORPSE =
            ENTITY_TYPES.register("chicken_corpse", () ->
                    EntityType.Builder.<ChickenCorpseEntity>m_20704_(ChickenCorpseEntity::new, MobCategory.MISC)
                            .m_20699_(0.4F, 0.7F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("chicken_corpse"));

    public static final RegistryObject<EntityType<RabbitCorpseEntity>> RABBIT_CORPSE =
            ENTITY_TYPES.register("rabbit_corpse", () ->
                    EntityType.Builder.<RabbitCorpseEntity>m_20704_(RabbitCorpseEntity::new, MobCategory.MISC)
                            .m_20699_(0.4F, 0.5F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("rabbit_corpse"));

    public static final RegistryObject<EntityType<HorseCorpseEntity>> HORSE_CORPSE =
            ENTITY_TYPES.register("horse_corpse", () ->
                    EntityType.Builder.<HorseCorpseEntity>m_20704_(HorseCorpseEntity::new, MobCategory.MISC)
                            .m_20699_(1.4F, 1.6F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("horse_corpse"));

    public static final RegistryObject<EntityType<LlamaCorpseEntity>> LLAMA_CORPSE =
            ENTITY_TYPES.register("llama_corpse", () ->
                    EntityType.Builder.<LlamaCorpseEntity>m_20704_(LlamaCorpseEntity::new, MobCategory.MISC)
                            .m_20699_(0.9F, 1.87F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("llama_corpse"));

    public static final RegistryObject<EntityType<PlayerCorpseEntity>> PLAYER_CORPSE =
            ENTITY_TYPES.register("player_corpse", () ->
                    EntityType.Builder.<PlayerCorpseEntity>m_20704_((type, level) -> new PlayerCorpseEntity(level), MobCategory.MISC)
                            .m_20699_(0.6F, 1.8F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("player_corpse"));

    public static final RegistryObject<EntityType<VillagerCorpseEntity>> VILLAGER_CORPSE =
            ENTITY_TYPES.register("villager_corpse", () ->
                    EntityType.Builder.<VillagerCorpseEntity>m_20704_(VillagerCorpseEntity::new, MobCategory.MISC)
                            .m_20699_(0.6F, 1.95F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("villager_corpse"));

    /**
     * Adds exactly one entry for each of the ten types declared above, so a new type needs its own
     * put here to get attributes from this handler.
     */
    @SubscribeEvent
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        // Each set comes from the matching vanilla mob's builder finished with m_22265_; the
        // headless villager and the villager corpse both reuse Villager's.
        event.put(HEADLESS_VILLAGER.get(), Villager.m_35503_().m_22265_());
        event.put(COW_CORPSE.get(), Cow.m_28307_().m_22265_());
        event.put(PIG_CORPSE.get(), Pig.m_29503_().m_22265_());
        event.put(SHEEP_CORPSE.get(), Sheep.m_29873_().m_22265_());
        event.put(CHICKEN_CORPSE.get(), Chicken.m_28263_().m_22265_());
        event.put(RABBIT_CORPSE.get(), Rabbit.m_29717_().m_22265_());
        event.put(HORSE_CORPSE.get(), Horse.m_21552_().m_22265_());
        event.put(LLAMA_CORPSE.get(), Llama.m_30824_().m_22265_());
        // The player corpse takes the Player attribute builder, matching the vanilla entity it
        // stands for.
        event.put(PLAYER_CORPSE.get(), Player.m_36340_().m_22265_());
        event.put(VILLAGER_CORPSE.get(), Villager.m_35503_().m_22265_());
    }
}
