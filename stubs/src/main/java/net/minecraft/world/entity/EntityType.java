// Stand-in for Minecraft 1.20.1: EntityType, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    /** Host side: the game's own types by id path (namespace minecraft), for the registry and /summon. */
    public static final Map<String, EntityType<?>> VANILLA = new LinkedHashMap<>();

    /** VILLAGER */
    public static final EntityType<Villager> f_20492_ = vanilla("villager", Villager::new, MobCategory.MISC, 0.6f, 1.95f);
    public static final EntityType<Villager> VILLAGER = f_20492_;
    /** BLAZE */
    public static final EntityType<Blaze> f_20551_ = vanilla("blaze", Blaze::new, MobCategory.MONSTER, 0.6f, 1.8f);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ = vanilla("zombie", net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Cat> CAT = vanilla("cat", Cat::new, MobCategory.CREATURE, 0.6f, 0.7f);
    public static final EntityType<Chicken> CHICKEN = vanilla("chicken", Chicken::new, MobCategory.CREATURE, 0.4f, 0.7f);
    public static final EntityType<Cow> COW = vanilla("cow", Cow::new, MobCategory.CREATURE, 0.9f, 1.4f);
    public static final EntityType<Pig> PIG = vanilla("pig", Pig::new, MobCategory.CREATURE, 0.9f, 0.9f);
    public static final EntityType<Rabbit> RABBIT = vanilla("rabbit", Rabbit::new, MobCategory.CREATURE, 0.4f, 0.5f);
    public static final EntityType<Sheep> SHEEP = vanilla("sheep", Sheep::new, MobCategory.CREATURE, 0.9f, 1.3f);
    public static final EntityType<Horse> HORSE = vanilla("horse", Horse::new, MobCategory.CREATURE, 1.3965f, 1.6f);
    public static final EntityType<Donkey> DONKEY = vanilla("donkey", Donkey::new, MobCategory.CREATURE, 1.3965f, 1.5f);
    public static final EntityType<Llama> LLAMA = vanilla("llama", Llama::new, MobCategory.CREATURE, 0.9f, 1.87f);
    public static final EntityType<IronGolem> IRON_GOLEM = vanilla("iron_golem", IronGolem::new, MobCategory.MISC, 1.4f, 2.7f);
    public static final EntityType<Boat> BOAT = vanilla("boat", Boat::new, MobCategory.MISC, 1.375f, 0.5625f);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<ServerPlayer> PLAYER = vanilla("player", null, MobCategory.MISC, 0.6f, 1.8f);

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final String name;
    private String descriptionId;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String name) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.name = name;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category, float w, float h) {
        EntityType<T> type = new EntityType<>(factory, category, w, h, name);
        type.descriptionId = "entity.minecraft." + name;
        VANILLA.put(name, type);
        return type;
    }

    /** create(level): a new entity of this type, not yet added to the level */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    /** create(tag, level): a new entity of the type the tag's id names, loaded through its own load; empty for an unknown id */
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id != null && ForgeRegistries.ENTITY_TYPES.containsKey(id) ? ForgeRegistries.ENTITY_TYPES.getValue(id) : null;
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity != null) entity.m_20258_(tag);
        return Optional.ofNullable(entity);
    }

    /** loadEntityRecursive: create(tag, level), then after, then its Passengers the same way, riding it; null when it can't be made */
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> after) {
        Entity entity = m_20642_(tag, level).map(after).orElse(null);
        if (entity == null) return null;
        ListTag passengers = tag.m_128437_("Passengers", 10);
        for (int i = 0; i < passengers.size(); i++) {
            Entity passenger = m_20645_(passengers.m_128728_(i), level, after);
            // Passengers are mounted with the unforced startRiding call here, while Minecraft
            // forces the mount when it loads nested entities.
            if (passenger != null) passenger.m_20329_(entity);
        }
        return entity;
    }

    /** getCategory */
    public MobCategory m_20674_() { return category; }

    /** getWidth */
    public float m_20678_() { return width; }

    /** getHeight */
    public float m_20679_() { return height; }

    /** getDescriptionId: entity.<namespace>.<path> */
    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
            // An unregistered type gets entity.minecraft.<name> in this stub, and that value is
            // not cached, so a lookup after registration still finds the real key. Minecraft
            // builds the id from the registry key alone.
            if (key == null) return "entity.minecraft." + name;
            descriptionId = "entity." + key.m_135827_() + "." + key.m_135815_();
        }
        return descriptionId;
    }

    @Override
    public String toString() { return m_20675_(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** clientTrackingRange */
        public Builder<T> m_20702_(int range) { return this; }

        /** updateInterval */
        public Builder<T> m_20717_(int interval) { return this; }

        /** build */
        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, width, height, name);
        }
    }
}
