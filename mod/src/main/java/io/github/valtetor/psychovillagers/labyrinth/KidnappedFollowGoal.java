/*
 * Defines an AI goal that can start and keep running only while both kidnapped flags in the
 * villager's persistent data are true. While it runs, each tick walks the villager toward the
 * nearest player in range and turns its gaze there.
 */
package io.github.valtetor.psychovillagers.labyrinth;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Makes a kidnapped villager that has been released follow and look at the
 * nearest player within 48 blocks.
 */
public class KidnappedFollowGoal extends Goal {
    private final Villager villager;

    public KidnappedFollowGoal(Villager villager) {
        this.villager = villager;
    }

    @Override
    public boolean m_8036_() {
        return isReleased();
    }

    @Override
    public boolean m_8045_() {
        return isReleased();
    }

    @Override
    public void m_8037_() {
        // A null result means no player is within 48 blocks, and the tick then does nothing. The
        // walk speed of 0.6 and the 30-degree turn limits are fixed.
        Player nearestPlayer = villager.m_9236_().m_45930_(villager, 48.0);
        if (nearestPlayer == null) return;
        villager.m_21573_().m_5624_(nearestPlayer, 0.6);
        villager.m_21563_().m_24960_(nearestPlayer, 30.0f, 30.0f);
    }

    private boolean isReleased() {
        CompoundTag data = villager.getPersistentData();
        return data.m_128471_("pv_kidnapped") && data.m_128471_("pv_kidnapped_released");
    }
}
