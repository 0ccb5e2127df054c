// Stand-in for Minecraft 1.20.1: AbstractHorse, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /** createBaseHorseAttributes */
    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 53.0).m_22268_(Attributes.f_22279_, 0.225);
    }
}
