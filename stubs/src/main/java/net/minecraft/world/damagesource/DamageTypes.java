// Stand-in for Minecraft 1.20.1: DamageTypes, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    private static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("damage_type"));

    /** FALL */
    public static final ResourceKey<DamageType> f_268671_ = key("fall");
    /** GENERIC */
    public static final ResourceKey<DamageType> f_268433_ = key("generic");
    /** GENERIC_KILL */
    public static final ResourceKey<DamageType> f_286973_ = key("generic_kill");
    /** MOB_ATTACK */
    public static final ResourceKey<DamageType> f_268566_ = key("mob_attack");
    /** PLAYER_ATTACK */
    public static final ResourceKey<DamageType> f_268464_ = key("player_attack");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(name));
    }
}
