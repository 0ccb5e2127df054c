// Stand-in for Minecraft 1.20.1: ParticleOptions, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();
}
