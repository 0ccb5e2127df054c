// Stand-in for Minecraft 1.20.1: DamageSource, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final ResourceKey<DamageType> typeKey;
    private final DamageType type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(ResourceKey<DamageType> typeKey, DamageType type, Entity directEntity, Entity causingEntity) {
        this.typeKey = typeKey;
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getEntity: the entity that caused the damage */
    public Entity m_7639_() { return causingEntity; }

    /** getDirectEntity */
    public Entity m_7640_() { return directEntity; }

    /** is(type) */
    public boolean m_276093_(ResourceKey<DamageType> key) { return typeKey == key; }

    /** getMsgId */
    public String m_19385_() { return type.f_268677_(); }

    /** getLocalizedDeathMessage */
    public Component m_6157_(LivingEntity killed) {
        String key = "death.attack." + m_19385_();
        // Unlike the game, a source with only a direct entity falls through to the kill-credit
        // branch, and there is no ".item" variant naming a custom-named weapon held by the causing
        // entity.
        if (causingEntity != null) return Component.m_237110_(key, killed.m_5446_(), causingEntity.m_5446_());
        LivingEntity credit = killed.m_21232_();
        return credit != null ? Component.m_237110_(key + ".player", killed.m_5446_(), credit.m_5446_())
                : Component.m_237110_(key, killed.m_5446_());
    }

    @Override
    public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
