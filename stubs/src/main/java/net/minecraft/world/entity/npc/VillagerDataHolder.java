// Stand-in for Minecraft 1.20.1: VillagerDataHolder, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.npc;

public interface VillagerDataHolder {
    /** getVillagerData */
    VillagerData m_7141_();

    /** setVillagerData */
    void m_34375_(VillagerData data);
}
