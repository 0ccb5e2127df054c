// Stand-in for Minecraft 1.20.1: StructureTags, only the tags the mod uses (plain host behaviour, not the real code).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class StructureTags {
    /** VILLAGE (the stand-in has no Structure class, so the element type is left open) */
    public static final TagKey<Object> f_215889_ = TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("village"));

    private StructureTags() {
    }
}
