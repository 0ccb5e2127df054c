// Stand-in for Minecraft 1.20.1: DamageSources, the damage source factory a level hands out (plain host behaviour, not the real code).
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static DamageSource source(ResourceKey<DamageType> key, String msgId, Entity direct, Entity causing) {
        return new DamageSource(key, new DamageType(msgId), direct, causing);
    }

    /** genericKill */
    public DamageSource m_287172_() { return source(DamageTypes.f_286973_, "genericKill", null, null); }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.f_268566_, "mob", mob, mob); }

    /** playerAttack */
    public DamageSource m_269075_(Player player) { return source(DamageTypes.f_268464_, "player", player, player); }
}
