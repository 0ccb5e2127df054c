// Stand-in for Minecraft 1.20.1: SleepInBed, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.behavior;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

/** The villager lies down in its home bed when it stands by it (not within 100 ticks of being woken), and gets up when it may no longer rest there. */
public class SleepInBed extends Behavior<LivingEntity> {
    /**
     * Unlike Minecraft's SleepInBed, the bed counts as taken when another sleeper lies within a
     * block of it, not by the bed's occupied state. The wake time comes from the villager rather
     * than a brain memory, and start closes no doors on the way in.
     */
    private long nextOkStartTime;

    public SleepInBed() {
        super(0);
    }

    @Override
    protected boolean m_6114_(ServerLevel level, LivingEntity owner) {
        if (owner.m_20159_()) {
            return false;
        }
        Optional<GlobalPos> home = owner.m_6274_().m_21952_(MemoryModuleType.f_26359_);
        if (home.isEmpty() || level.m_46472_() != home.get().m_122640_()) {
            return false;
        }
        if (owner instanceof net.minecraft.world.entity.npc.Villager villager
                && level.m_46467_() - villager.lastWokenTime() > 0L && level.m_46467_() - villager.lastWokenTime() < 100L) {
            return false;
        }
        BlockPos pos = home.get().m_122646_();
        return closerToCenterThan(pos, owner, 2.0) && level.m_8055_(pos).m_204336_(BlockTags.f_13038_)
                && !bedTaken(level, pos, owner);
    }

    @Override
    protected boolean m_6737_(ServerLevel level, LivingEntity owner, long gameTime) {
        Optional<GlobalPos> home = owner.m_6274_().m_21952_(MemoryModuleType.f_26359_);
        if (home.isEmpty()) {
            return false;
        }
        BlockPos pos = home.get().m_122646_();
        return owner.m_6274_().m_21954_(Activity.f_37982_) && owner.m_20186_() > pos.m_123342_() + 0.4
                && closerToCenterThan(pos, owner, 1.14);
    }

    @Override
    protected boolean timedOut(long gameTime) {
        return false;
    }

    @Override
    protected void start(ServerLevel level, LivingEntity owner, long gameTime) {
        if (gameTime > nextOkStartTime) {
            owner.m_6274_().m_21952_(MemoryModuleType.f_26359_).ifPresent(home -> owner.m_5802_(home.m_122646_()));
        }
    }

    @Override
    protected void stop(ServerLevel level, LivingEntity owner, long gameTime) {
        if (owner.m_5803_()) {
            owner.m_5796_();
            nextOkStartTime = gameTime + 40L;
        }
    }

    private static boolean closerToCenterThan(BlockPos pos, LivingEntity owner, double distance) {
        double dx = pos.m_123341_() + 0.5 - owner.m_20185_();
        double dy = pos.m_123342_() + 0.5 - owner.m_20186_();
        double dz = pos.m_123343_() + 0.5 - owner.m_20189_();
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }

    /** The bed counts as occupied while another sleeper lies in it. */
    private static boolean bedTaken(ServerLevel level, BlockPos pos, LivingEntity owner) {
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(pos).m_82400_(1.0);
        return !level.m_6443_(LivingEntity.class, box, e -> e != owner && e.m_5803_()).isEmpty();
    }
}
