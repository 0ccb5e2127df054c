/*
 * Declares the mod's entity types through a Forge DeferredRegister in the psycho_villagers
 * namespace and supplies attributes for each of them. Each RegistryObject wraps a supplier that
 * builds its EntityType only when the registry runs it. Every entry uses MobCategory.MISC, the
 * same m_20702_(8) and m_20717_(3) settings, its own m_20699_ pair, and an m_20712_ id equal to
 * its registration name. onEntityAttributeCreation, subscribed on the mod event bus, pairs every
 * registered type with the attribute builder of a vanilla class: Villager for the headless
 * villager and the same-named animal for each corpse. Any new type needs both a registration here
 * and its own event.put line.
 */
package io.github.valtetor.psychovillagers.common;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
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
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the static handler below on the mod bus, which is where EntityAttributeCreationEvent
 * is posted.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntityTypes {
    /**
     * Holds the ten registrations below. Their suppliers run when Forge registers entity types, so
     * calling get() on a RegistryObject before then fails.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "psycho_villagers");

    /**
     * Each lambda runs once at registration time. Across all ten entries only the constructor
     * reference, the m_20699_ pair and the id string change, and each id string matches the name
     * passed to register.
     */
    public static final RegistryObject<EntityType<HeadlessVillagerEntity>> HEADLESS_VILLAGER =
            ENTITY_TYPES.register("headless_villager",
                    () -> EntityType.Builder.m_20704_(HeadlessVillagerEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(0.6F, 1.95F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("headless_villager"));

    // Cow corpses
    public static final RegistryObject<EntityType<CowCorpseEntity>> COW_CORPSE =
            ENTITY_TYPES.register("cow_corpse",
                    () -> EntityType.Builder.m_20704_(CowCorpseEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(0.9F, 1.4F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("cow_corpse"));

    // Pig corpses
    public static final RegistryObject<EntityType<PigCorpseEntity>> PIG_CORPSE =
            ENTITY_TYPES.register("pig_corpse",
                    () -> EntityType.Builder.m_20704_(PigCorpseEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(0.9F, 0.9F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("pig_corpse"));

    // Sheep corpses
    public static final RegistryObject<EntityType<SheepCorpseEntity>> SHEEP_CORPSE =
            ENTITY_TYPES.register("sheep_corpse",
                    () -> EntityType.Builder.m_20704_(SheepCorpseEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(0.9F, 1.3F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("sheep_corpse"));

    // Chicken corpses
    public static final RegistryObject<EntityType<ChickenCorpseEntity>> CHICKEN_CORPSE =
            ENTITY_TYPES.register("chicken_corpse",
                    () -> EntityType.Builder.m_20704_(ChickenCorpseEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(0.4F, 0.7F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("chicken_corpse"));

    // Rabbit corpses
    public static final RegistryObject<EntityType<RabbitCorpseEntity>> RABBIT_CORPSE =
            ENTITY_TYPES.register("rabbit_corpse",
                    () -> EntityType.Builder.m_20704_(RabbitCorpseEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(0.4F, 0.5F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("rabbit_corpse"));

    // Horse corpses
    public static final RegistryObject<EntityType<HorseCorpseEntity>> HORSE_CORPSE =
            ENTITY_TYPES.register("horse_corpse",
                    () -> EntityType.Builder.m_20704_(HorseCorpseEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(1.4F, 1.6F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("horse_corpse"));

    // Donkey corpses
    public static final RegistryObject<EntityType<DonkeyCorpseEntity>> DONKEY_CORPSE =
            ENTITY_TYPES.register("donkey_corpse",
                    () -> EntityType.Builder.m_20704_(DonkeyCorpseEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(1.4F, 1.6F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("donkey_corpse"));

    // Llama corpses
    public static final RegistryObject<EntityType<LlamaCorpseEntity>> LLAMA_CORPSE =
            ENTITY_TYPES.register("llama_corpse",
                    () -> EntityType.Builder.m_20704_(LlamaCorpseEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(0.9F, 1.87F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("llama_corpse"));

    // Cat corpses
    public static final RegistryObject<EntityType<CatCorpseEntity>> CAT_CORPSE =
            ENTITY_TYPES.register("cat_corpse",
                    () -> EntityType.Builder.m_20704_(CatCorpseEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(0.4F, 0.7F)
                            .m_20702_(8)
                            .m_20717_(3)
                            .m_20712_("cat_corpse"));

    /**
     * Runs when Forge posts the event, after the entity types exist, so the get() calls here
     * resolve. Each put maps one type to an attribute map built with m_22265_.
     */
    @SubscribeEvent
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        // The headless villager reuses Villager's builder unchanged, so its base attributes match
        // an ordinary villager's.
        event.put(HEADLESS_VILLAGER.get(), Villager.m_35503_().m_22265_());

        // Register corpse entity attributes
        event.put(COW_CORPSE.get(), Cow.m_28307_().m_22265_());
        // Each corpse takes the builder from the vanilla animal class of the same name rather than
        // defining its own.
        event.put(PIG_CORPSE.get(), Pig.m_29503_().m_22265_());
        event.put(SHEEP_CORPSE.get(), Sheep.m_29873_().m_22265_());
        event.put(CHICKEN_CORPSE.get(), Chicken.m_28263_().m_22265_());
        event.put(RABBIT_CORPSE.get(), Rabbit.m_29717_().m_22265_());
        event.put(HORSE_CORPSE.get(), Horse.m_21552_().m_22265_());
        event.put(DONKEY_CORPSE.get(), Donkey.m_21552_().m_22265_());
        event.put(LLAMA_CORPSE.get(), Llama.m_30824_().m_22265_());
        // This is the last of ten puts, one for each type registered above; a type added to
        // ENTITY_TYPES needs a matching line here.
        event.put(CAT_CORPSE.get(), Cat.m_28168_().m_22265_());
    }
}
