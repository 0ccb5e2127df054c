// Stand-in for Minecraft 1.20.1: Block, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A block type: its properties, its default state and (host side) its id and tags. */
public class Block extends BlockBehaviour implements net.minecraft.world.level.ItemLike {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    private final BlockState defaultState;
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private String id;
    Item item;

    public Block(BlockBehaviour.Properties properties, Property<?>... stateProperties) {
        super(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : stateProperties) values.put(p, p.defaultValue());
        this.defaultState = new BlockState(this, values);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    /** The numeric id of a state (used by level events such as 2001, block broken). */
    public static synchronized int m_49956_(BlockState state) {
        int i = STATE_IDS.indexOf(state);
        if (i < 0) {
            STATE_IDS.add(state);
            i = STATE_IDS.size() - 1;
        }
        return i;
    }

    /** stateById: the state a numeric id stands for (air when unknown). */
    public static synchronized BlockState m_49803_(int id) {
        return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.f_50016_.m_49966_();
    }

    /** The item form of the block (the BlockItem made for it), or air. */
    @Override
    public Item m_5456_() {
        return item != null ? item : net.minecraft.world.item.Items.f_41852_;
    }

    /** Host side: link the item form (BlockItem's constructor does it). */
    public void setItem(Item item) {
        this.item = item;
    }

    /** Host side: set the id of a vanilla block ("minecraft:stone"). */
    public Block setId(String id) {
        this.id = id;
        return this;
    }

    /** Host side: the id, from the host table or the Forge block registry. */
    public String id() {
        if (id == null) {
            ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this);
            if (key != null) id = key.toString();
        }
        return id != null ? id : "unregistered";
    }

    /** Host side: put this block in block tags. */
    @SafeVarargs
    public final Block tag(TagKey<Block>... keys) {
        tags.addAll(List.of(keys));
        return this;
    }

    /** Host side: tag membership. */
    public boolean isIn(TagKey<Block> key) {
        return tags.contains(key);
    }

    @Override
    public String toString() {
        return id();
    }
}
