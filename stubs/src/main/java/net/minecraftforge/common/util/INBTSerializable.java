// Stand-in for Forge 47 for Minecraft 1.20.1: INBTSerializable, an object saved to and loaded from a tag.
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
