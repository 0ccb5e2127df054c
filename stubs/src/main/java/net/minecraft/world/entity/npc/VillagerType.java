// Stand-in for Minecraft 1.20.1: VillagerType, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.npc;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public final class VillagerType {
    public static final VillagerType f_35821_ = new VillagerType("plains");

    private final String name;

    private VillagerType(String name) {
        this.name = name;
    }

    /** byBiome: the stand-in world's biomes all make plains villagers. */
    public static VillagerType m_204073_(Holder<Biome> biome) {
        return f_35821_;
    }

    @Override
    public String toString() {
        return name;
    }
}
