// Stand-in for Minecraft 1.20.1: MobEffects, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.effect;

public class MobEffects {
    /** CONFUSION (nausea) */
    public static final MobEffect f_19604_ = new MobEffect("effect.minecraft.nausea");
}
