// Stand-in for Minecraft 1.20.1: Biome, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** A biome; the stand-in world is plains everywhere. */
public class Biome {
    public static final Holder<Biome> PLAINS = Holder.m_205709_(new Biome("minecraft:plains", true));

    private final String id;
    private final boolean precipitation;

    public Biome(String id, boolean precipitation) {
        this.id = id;
        this.precipitation = precipitation;
    }

    /** hasPrecipitation: it rains here when the level rains. */
    public boolean m_264473_() {
        return precipitation;
    }

    @Override
    public String toString() {
        return id;
    }
}
