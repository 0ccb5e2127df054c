// Stand-in for Minecraft 1.20.1: BlockEntity, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Data kept at one block position; the level makes it when an EntityBlock is placed. */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> m_58903_() {
        return type;
    }

    public BlockPos m_58899_() {
        return worldPosition;
    }

    public Level m_58904_() {
        return level;
    }

    /** Host side: the level sets itself when it holds the block entity. */
    public void m_142339_(Level level) {
        this.level = level;
    }

    public BlockState m_58900_() {
        return blockState;
    }

    /** Host side: the level keeps the held state current. */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    /** setChanged: marks the data as needing a save. */
    public void m_6596_() {
        changed = true;
    }

    /** Host side: whether setChanged was called since the last save. */
    public boolean isChanged() {
        return changed;
    }

    protected void m_183515_(CompoundTag tag) {
    }

    public void m_142466_(CompoundTag tag) {
    }

    /** saveWithoutMetadata: the data written by saveAdditional. */
    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        changed = false;
        return tag;
    }

    /** saveWithFullMetadata: id, x, y, z and the data written by saveAdditional. */
    public CompoundTag m_187480_() {
        CompoundTag tag = m_187482_();
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type);
        if (id != null) tag.m_128359_("id", id.toString());
        tag.m_128405_("x", worldPosition.m_123341_());
        tag.m_128405_("y", worldPosition.m_123342_());
        tag.m_128405_("z", worldPosition.m_123343_());
        return tag;
    }
}
