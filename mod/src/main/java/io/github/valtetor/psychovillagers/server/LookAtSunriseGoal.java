/*
 * Goal that, during a purge, stops a villager and makes it face east at eye level in the last
 * in-game hour before sunrise, and cannot be interrupted while it runs.
 */
package io.github.valtetor.psychovillagers.server;

import io.github.valtetor.psychovillagers.PurgeConfig;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;

public class LookAtSunriseGoal extends Goal {
    private final Villager villager;

    public LookAtSunriseGoal(Villager villager) {
        this.villager = villager;
        // Claiming MOVE and LOOK keeps other goals that use movement or looking from running at
        // the same time.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!PurgeConfig.enabled) return false;

        // The modulo gives the tick within the current day; the window is ticks 23000 to 23998.
        long dayTime = villager.level().getDayTime() % 24000;
        return dayTime >= 23_000 && dayTime < 23_999;
    }

    @Override
    public void start() {
        // The current path is stopped once at start so the villager stands still.
        villager.getNavigation().stop();
    }

    @Override
    public void tick() {
        // look east, at eye level
        double ex = villager.getX() + 100;
        double ey = villager.getEyeY();
        double ez = villager.getZ();

        // A point 100 blocks along +X, which is east, at eye height, turning at most 10 degrees
        // per tick.
        villager.getLookControl().setLookAt(ex, ey, ez, 10.0F, 10.0F);
    }

    @Override
    public boolean isInterruptable() {
        // Higher-priority goals cannot take over until canUse turns false.
        return false;
    }
}
