// Stand-in for Minecraft 1.20.1: NbtOps, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    /** INSTANCE */
    public static final NbtOps f_128958_ = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return new CompoundTag();
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
