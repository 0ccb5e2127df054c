// Stand-in for Minecraft 1.20.1: Cat, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Cat extends Animal {
    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22279_, 0.3);
    }
}
