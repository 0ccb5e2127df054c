// Stand-in for Forge 47 for Minecraft 1.20.1: IForgeRegistry, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceLocation getRegistryName();

    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    /** The entry, or the registry's default entry (air, pig) or null when the id is unknown. */
    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);
}
