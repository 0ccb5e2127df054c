// Stand-in for Minecraft 1.20.1: ParticleTypes, only the types the mod uses (plain host behaviour, not the real code).
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    /** BLOCK */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(new ResourceLocation("block"));
    /** DUST */
    public static final ParticleType<DustParticleOptions> f_123811_ = new ParticleType<>(new ResourceLocation("dust"));
    /** PORTAL */
    public static final SimpleParticleType f_123760_ = new SimpleParticleType(new ResourceLocation("portal"));
}
