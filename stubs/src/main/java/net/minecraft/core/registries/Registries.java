// Stand-in for Minecraft 1.20.1: Registries, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Registries {
    /** BLOCK */
    public static final ResourceKey<Registry<Block>> f_256747_ = ResourceKey.m_135788_(new ResourceLocation("block"));
    /** DIMENSION */
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    /** STRUCTURE */
    public static final ResourceKey<Registry<Object>> f_256944_ = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"));
}
