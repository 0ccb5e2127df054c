// Stand-in for Minecraft 1.20.1: MobEffect, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.effect;

public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    /** getDescriptionId */
    public String m_19481_() { return descriptionId; }

    @Override
    public String toString() { return descriptionId; }
}
