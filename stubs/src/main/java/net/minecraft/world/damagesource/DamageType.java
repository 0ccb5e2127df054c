// Stand-in for Minecraft 1.20.1: DamageType, the kind of a damage source (plain host behaviour, not the real code).
package net.minecraft.world.damagesource;

/** msgId names the death message: death.attack.<msgId> */
public record DamageType(String f_268677_) {
    /** msgId */
    public String f_268677_() { return f_268677_; }
}
