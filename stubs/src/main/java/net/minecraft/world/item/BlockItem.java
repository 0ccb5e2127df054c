// Stand-in for Minecraft 1.20.1: BlockItem, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item form of a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        block.setItem(this);
    }

    public Block m_40614_() {
        return block;
    }

    @Override
    public String m_5524_() {
        return "block." + id().replace(':', '.');
    }
}
