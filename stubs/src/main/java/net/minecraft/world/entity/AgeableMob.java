// Stand-in for Minecraft 1.20.1: AgeableMob, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** getAge: below zero a baby, counting up to grown */
    public int m_146764_() { return age; }

    /** setAge */
    public void m_146762_(int age) { this.age = age; }

    public void setAge(int age) { m_146762_(age); }

    /** setBaby */
    public void m_6863_(boolean baby) { m_146762_(baby ? -24000 : 0); }

    @Override
    public boolean m_6162_() { return age < 0; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_6084_() && age < 0) age++;
        else if (m_6084_() && age > 0) age--;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", age);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        age = tag.m_128451_("Age");
    }
}
