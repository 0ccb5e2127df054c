// Stand-in for Minecraft 1.20.1: VillagerData, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.npc;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/** Type, profession and level of a villager; immutable, the setters return a changed copy. */
public class VillagerData {
    /** CODEC: as NBT {type: "minecraft:plains", profession: "minecraft:farmer", level: 1}. */
    public static final Codec<VillagerData> f_35550_ = Codec.of(NbtOps.f_128958_, VillagerData::write, VillagerData::read);

    private final VillagerType type;
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerType type, VillagerProfession profession, int level) {
        this.type = type;
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    /** getType */
    public VillagerType m_35560_() {
        return type;
    }

    /** getProfession */
    public VillagerProfession m_35571_() {
        return profession;
    }

    /** getLevel */
    public int m_35576_() {
        return level;
    }

    /** setType */
    public VillagerData m_35567_(VillagerType type) {
        return new VillagerData(type, profession, level);
    }

    /** setProfession */
    public VillagerData m_35565_(VillagerProfession profession) {
        return new VillagerData(type, profession, level);
    }

    private static Tag write(VillagerData data) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", "minecraft:" + data.type);
        tag.m_128359_("profession", "minecraft:" + data.profession);
        tag.m_128405_("level", data.level);
        return tag;
    }

    private static VillagerData read(Tag tag) {
        if (!(tag instanceof CompoundTag compound)) {
            return null;
        }
        // plains is the one villager type of the stand-in world
        return new VillagerData(VillagerType.f_35821_,
                VillagerProfession.byName(compound.m_128461_("profession")),
                compound.m_128441_("level") ? compound.m_128451_("level") : 1);
    }

    @Override
    public String toString() {
        return "VillagerData[type=" + type + ", profession=" + profession + ", level=" + level + "]";
    }
}
