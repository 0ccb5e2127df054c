// Stand-in for Minecraft 1.20.1: ParticleType, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleType<T extends ParticleOptions> {
    private final ResourceLocation id;

    /** The stand-in names each type by its registry id. */
    protected ParticleType(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
