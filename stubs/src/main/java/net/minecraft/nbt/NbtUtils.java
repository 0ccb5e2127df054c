// Stand-in for Minecraft 1.20.1: NbtUtils, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class NbtUtils {
    /** writeBlockPos: {X, Y, Z} */
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    /** readBlockPos */
    public static BlockPos m_129239_(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }

    /** writeBlockState: {Name: block id, Properties: {name: value}} */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", state.m_60734_().toString());
        if (!state.properties().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Property<?> p : state.properties()) properties.m_128359_(p.getName(), p.valueName(state.m_61143_((Property) p)));
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }

    /** readBlockState: the block's default state with the written values; air for an unknown block. */
    public static BlockState readBlockState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id != null && ForgeRegistries.BLOCKS.containsKey(id) ? ForgeRegistries.BLOCKS.getValue(id) : Blocks.f_50016_;
        BlockState state = block.m_49966_();
        CompoundTag properties = tag.m_128469_("Properties");
        for (Property<?> p : state.properties()) {
            BlockState with = state.withValue(p, properties.m_128461_(p.getName()));
            if (with != null) state = with;
        }
        return state;
    }
}
