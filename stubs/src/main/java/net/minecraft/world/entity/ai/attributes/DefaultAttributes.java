// Stand-in for Minecraft 1.20.1: DefaultAttributes, the attribute supplier of each living entity type (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Maps a few living entity types to attribute suppliers, filled on first use and added to through
 * put. A type with no entry gets the plain living attributes in this stub, where Minecraft's
 * lookup has no such fallback.
 */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private static Map<EntityType<?>, AttributeSupplier> suppliers() {
        if (SUPPLIERS.isEmpty()) {
            SUPPLIERS.put(EntityType.VILLAGER, Villager.m_35503_().m_22265_());
            SUPPLIERS.put(EntityType.PLAYER, Player.m_36340_().m_22265_());
            SUPPLIERS.put(EntityType.f_20551_, Blaze.createAttributes().m_22265_());
            SUPPLIERS.put(EntityType.f_20501_, net.minecraft.world.entity.monster.Zombie.m_34328_().m_22265_());
            SUPPLIERS.put(EntityType.CAT, Cat.createAttributes().m_22265_());
            SUPPLIERS.put(EntityType.CHICKEN, Chicken.m_28263_().m_22265_());
            SUPPLIERS.put(EntityType.COW, Cow.m_28307_().m_22265_());
            SUPPLIERS.put(EntityType.PIG, Pig.m_29503_().m_22265_());
            SUPPLIERS.put(EntityType.RABBIT, Rabbit.m_29717_().m_22265_());
            SUPPLIERS.put(EntityType.SHEEP, Sheep.m_29873_().m_22265_());
            SUPPLIERS.put(EntityType.HORSE, AbstractHorse.createBaseHorseAttributes().m_22265_());
            SUPPLIERS.put(EntityType.DONKEY, AbstractHorse.createBaseHorseAttributes().m_22265_());
            SUPPLIERS.put(EntityType.LLAMA, Llama.m_30824_().m_22265_());
            SUPPLIERS.put(EntityType.IRON_GOLEM, IronGolem.createAttributes().m_22265_());
        }
        return SUPPLIERS;
    }

    /** getSupplier: the type's attributes; a type nobody registered gets the plain living ones */
    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier supplier = suppliers().get(type);
        return supplier != null ? supplier : LivingEntity.m_21183_().m_22265_();
    }

    /** hasSupplier */
    public static boolean m_22301_(EntityType<?> type) { return suppliers().containsKey(type); }

    /** Host side: EntityAttributeCreationEvent.put lands here. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) { suppliers().put(type, supplier); }

}
