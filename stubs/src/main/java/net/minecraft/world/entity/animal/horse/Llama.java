// Stand-in for Minecraft 1.20.1: Llama, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Llama extends AbstractChestedHorse {
    public Llama(EntityType<? extends Llama> type, Level level) {
        super(type, level);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_30824_() {
        return AbstractHorse.createBaseHorseAttributes().m_22268_(Attributes.f_22277_, 40.0);
    }
}
