// Stand-in for Minecraft 1.20.1: Boat, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.vehicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    /** tick: a mob (not a player) narrower than the boat that walks into it gets in, two at most */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_()) return;
        for (Entity entity : m_9236_().m_6249_(this, m_20191_().m_82377_(0.2, -0.01, 0.2),
                e -> e instanceof LivingEntity && !(e instanceof Player) && e.m_6094_())) {
            if (m_20197_().size() < 2 && !entity.m_20159_() && entity.m_20205_() < m_20205_()) entity.m_20329_(this);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }
}
