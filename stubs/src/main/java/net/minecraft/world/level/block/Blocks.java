// Stand-in for Minecraft 1.20.1: Blocks, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** The vanilla blocks the mod and the host use, each with its id. */
public class Blocks {
    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();

    public static final Block f_50016_ = reg("air", new Block(Properties.of().air()));
    public static final Block f_50069_ = reg("stone", new Block(Properties.of()));
    /**
     * Block tags are fixed here in code, one per block at most, unlike Minecraft, where a block's
     * tags come from data-pack tag files loaded with the world.
     */
    public static final Block f_50440_ = reg("grass_block", new Block(Properties.of().strength(0.6F).sound(SoundType.f_56740_))).tag(BlockTags.f_144274_);
    /**
     * Dirt breaks with a hardness of 0.6 in this stub, unlike Minecraft, where dirt has a hardness
     * of 0.5.
     */
    public static final Block f_50493_ = reg("dirt", new Block(Properties.of().strength(0.6F).sound(SoundType.f_56739_))).tag(BlockTags.f_144274_);
    public static final Block f_50652_ = reg("cobblestone", new Block(Properties.of()));
    public static final Block f_50079_ = reg("mossy_cobblestone", new Block(Properties.of()));
    public static final Block f_50705_ = reg("oak_planks", new Block(Properties.of().strength(2.0F).sound(SoundType.f_56736_))).tag(BlockTags.f_13090_);
    public static final Block f_50745_ = reg("dark_oak_planks", new Block(Properties.of().strength(2.0F).sound(SoundType.f_56736_))).tag(BlockTags.f_13090_);
    public static final Block f_50752_ = reg("bedrock", new Block(Properties.of().strength(-1.0F)));
    public static final Block f_49990_ = reg("water", new Block(Properties.of().liquid()));
    public static final Block f_49991_ = reg("lava", new Block(Properties.of().liquid()));
    public static final Block f_49994_ = reg("gravel", new Block(Properties.of().strength(0.6F).sound(SoundType.f_56739_)));
    public static final Block f_50129_ = reg("clay", new Block(Properties.of().strength(0.6F).sound(SoundType.f_56739_)));
    public static final Block f_49999_ = reg("oak_log", new Block(Properties.of().strength(2.0F).sound(SoundType.f_56736_))).tag(BlockTags.f_13106_);
    public static final Block f_50004_ = reg("dark_oak_log", new Block(Properties.of().strength(2.0F).sound(SoundType.f_56736_))).tag(BlockTags.f_13106_);
    public static final Block f_50058_ = reg("glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50185_ = reg("glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_152498_ = reg("tinted_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50080_ = reg("obsidian", new Block(Properties.of().strength(50.0F)));
    public static final Block f_50083_ = reg("fire", new FireBlock(Properties.of().nonSolid().replaceable().strength(0.0F)));
    public static final Block f_50142_ = reg("nether_portal", new Block(Properties.of().sound(SoundType.f_56744_).nonSolid().strength(-1.0F)));
    public static final Block f_50074_ = reg("gold_block", new Block(Properties.of().sound(SoundType.f_56743_)));
    public static final Block f_50330_ = reg("redstone_block", new Block(Properties.of().sound(SoundType.f_56743_)));
    public static final Block f_50094_ = reg("furnace", new Block(Properties.of()));
    /**
     * The dirt path has a hardness of 0.6 here, unlike Minecraft, where it has 0.65.
     */
    public static final Block f_152481_ = reg("dirt_path", new Block(Properties.of().strength(0.6F).sound(SoundType.f_56739_).thin()));
    /**
     * The snow layer has a hardness of 0.6 here, unlike Minecraft, where it has 0.1.
     */
    public static final Block f_50125_ = reg("snow", new Block(Properties.of().strength(0.6F).sound(SoundType.f_56739_).nonSolid().replaceable())).tag(BlockTags.f_144279_);
    public static final Block f_50147_ = reg("white_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50148_ = reg("orange_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50202_ = reg("magenta_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50203_ = reg("light_blue_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50204_ = reg("yellow_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50205_ = reg("lime_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50206_ = reg("pink_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50207_ = reg("gray_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50208_ = reg("light_gray_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50209_ = reg("cyan_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50210_ = reg("purple_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50211_ = reg("blue_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50212_ = reg("brown_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50213_ = reg("green_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50214_ = reg("red_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50215_ = reg("black_stained_glass", new Block(Properties.of().sound(SoundType.f_56744_).nonOccluding().strength(0.3F)));
    public static final Block f_50303_ = reg("white_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50304_ = reg("orange_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50305_ = reg("magenta_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50306_ = reg("light_blue_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50307_ = reg("yellow_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50361_ = reg("lime_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50362_ = reg("pink_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50363_ = reg("gray_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50364_ = reg("light_gray_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50365_ = reg("cyan_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50366_ = reg("purple_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50367_ = reg("blue_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50368_ = reg("brown_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50369_ = reg("green_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50370_ = reg("red_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50371_ = reg("black_stained_glass_pane", new Block(Properties.of().sound(SoundType.f_56744_).thin().strength(0.3F)));
    public static final Block f_50062_ = reg("sandstone", new Block(Properties.of()));
    public static final Block f_50063_ = reg("chiseled_sandstone", new Block(Properties.of()));
    public static final Block f_50064_ = reg("cut_sandstone", new Block(Properties.of()));
    public static final Block f_50471_ = reg("smooth_sandstone", new Block(Properties.of()));
    public static final Block f_50263_ = reg("sandstone_stairs", new Block(Properties.of()));
    public static final Block f_50406_ = reg("sandstone_slab", new Block(Properties.of()));
    public static final Block f_50613_ = reg("sandstone_wall", new Block(Properties.of()));
    public static final Block f_50407_ = reg("cut_sandstone_slab", new Block(Properties.of()));
    public static final Block f_50636_ = reg("smooth_sandstone_stairs", new Block(Properties.of()));
    public static final Block f_50649_ = reg("smooth_sandstone_slab", new Block(Properties.of()));
    public static final Block f_50394_ = reg("red_sandstone", new Block(Properties.of()));
    public static final Block f_50395_ = reg("chiseled_red_sandstone", new Block(Properties.of()));
    public static final Block f_50396_ = reg("cut_red_sandstone", new Block(Properties.of()));
    public static final Block f_50473_ = reg("smooth_red_sandstone", new Block(Properties.of()));
    public static final Block f_50397_ = reg("red_sandstone_stairs", new Block(Properties.of()));
    public static final Block f_50467_ = reg("red_sandstone_slab", new Block(Properties.of()));
    public static final Block f_50606_ = reg("red_sandstone_wall", new Block(Properties.of()));
    public static final Block f_50468_ = reg("cut_red_sandstone_slab", new Block(Properties.of()));
    public static final Block f_50630_ = reg("smooth_red_sandstone_stairs", new Block(Properties.of()));
    public static final Block f_50644_ = reg("smooth_red_sandstone_slab", new Block(Properties.of()));
    /**
     * The chest has a hardness of 2.0 in this stub, unlike Minecraft, where a chest has 2.5.
     */
    public static final Block f_50087_ = reg("chest", new ChestBlock(Properties.of().strength(2.0F).sound(SoundType.f_56736_).thin()));
    public static final Block f_50085_ = reg("spawner", new SpawnerBlock(Properties.of().sound(SoundType.f_56743_).nonOccluding().strength(5.0F)));
    /**
     * Both wooden doors have a hardness of 2.0 here, unlike Minecraft, where wooden doors have
     * 3.0.
     */
    public static final Block f_50154_ = reg("oak_door", new DoorBlock(Properties.of().strength(2.0F).sound(SoundType.f_56736_).thin(), true));
    public static final Block f_50488_ = reg("dark_oak_door", new DoorBlock(Properties.of().strength(2.0F).sound(SoundType.f_56736_).thin(), true));
    public static final Block f_50166_ = reg("iron_door", new DoorBlock(Properties.of().strength(5.0F).sound(SoundType.f_56743_).thin(), false));
    /**
     * The bed has a hardness of 2.0 in this stub, unlike Minecraft, where beds have 0.2.
     */
    public static final Block f_50028_ = reg("red_bed", new BedBlock(Properties.of().strength(2.0F).sound(SoundType.f_56736_).thin())).tag(BlockTags.f_13038_);
    public static final Block f_50261_ = reg("redstone_lamp", new RedstoneLampBlock(Properties.of().sound(SoundType.f_56744_)));
    public static final Block f_50259_ = reg("end_portal_frame", new EndPortalFrameBlock(Properties.of().sound(SoundType.f_56744_)));
    /**
     * The lever has a hardness of 2.0 here, unlike Minecraft, where it has 0.5.
     */
    public static final Block f_50164_ = reg("lever", new LeverBlock(Properties.of().strength(2.0F).sound(SoundType.f_56736_).nonSolid()));
    public static final Block f_50165_ = reg("stone_button", new ButtonBlock(Properties.of().nonSolid()));

    /** Its plate lies flat on the wall behind it: a mob walks into its block (the stand-in's collision is all or none). */
    public static final Block f_50155_ = reg("ladder", new Block(Properties.of().sound(SoundType.f_56736_).nonSolid().strength(0.4F))).tag(BlockTags.f_13082_);

    /**
     * Each block only gets its id and a place in the local map here, unlike Minecraft, where each
     * vanilla block is put into the built-in block registry when this class loads.
     */
    private static Block reg(String path, Block block) {
        block.setId("minecraft:" + path);
        BY_ID.put("minecraft:" + path, block);
        return block;
    }

    /** Host side: every vanilla block by id ("minecraft:stone"), for the block registry and /setblock. */
    public static Map<String, Block> all() {
        return Collections.unmodifiableMap(BY_ID);
    }
}
