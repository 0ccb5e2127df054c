// Stand-in for Minecraft 1.20.1: BlockTags, only the tags the mod uses (plain host behaviour, not the real code).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Holds only eighteen block tags, each keyed in the block registry under the default namespace;
 * the game's BlockTags declares many more.
 */
public final class BlockTags {
    public static final TagKey<Block> f_13029_ = create("sand");
    public static final TagKey<Block> f_13035_ = create("leaves");
    public static final TagKey<Block> f_13038_ = create("beds");
    public static final TagKey<Block> f_13047_ = create("ice");
    public static final TagKey<Block> f_13055_ = create("fence_gates");
    public static final TagKey<Block> f_13082_ = create("climbable");
    public static final TagKey<Block> f_13089_ = create("wool");
    public static final TagKey<Block> f_13090_ = create("planks");
    public static final TagKey<Block> f_13092_ = create("wooden_buttons");
    public static final TagKey<Block> f_13096_ = create("wooden_stairs");
    public static final TagKey<Block> f_13097_ = create("wooden_slabs");
    public static final TagKey<Block> f_13098_ = create("wooden_fences");
    public static final TagKey<Block> f_13100_ = create("wooden_pressure_plates");
    public static final TagKey<Block> f_13102_ = create("wooden_trapdoors");
    public static final TagKey<Block> f_13106_ = create("logs");
    public static final TagKey<Block> f_144274_ = create("dirt");
    public static final TagKey<Block> f_144279_ = create("snow");
    public static final TagKey<Block> f_198156_ = create("terracotta");

    private BlockTags() {
    }

    private static TagKey<Block> create(String path) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(path));
    }
}
