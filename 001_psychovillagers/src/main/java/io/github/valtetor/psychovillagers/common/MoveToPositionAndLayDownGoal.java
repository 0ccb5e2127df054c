/*
 * Walks a mob toward a fixed block and then, after a countdown, puts it in the sleeping pose, sets
 * its AI flag and creates a notepad item at it. Each tick re-issues the move order until it lies
 * down, plays a sound once when navigation is done or the countdown runs low, and pauses
 * completely while a headless villager waits for a door. Both condition overrides return true, so
 * the goal stays active throughout.
 */
package io.github.valtetor.psychovillagers.common;

import io.github.valtetor.psychovillagers.ModItems;
import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.server.ServerSoundUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;

public class MoveToPositionAndLayDownGoal extends Goal {
    private final Mob mob;
    private final BlockPos targetPos;
    private final double speed;
    private boolean layingDown = false;

    public MoveToPositionAndLayDownGoal(Mob mob, BlockPos targetPos, double speed) {
        this.mob = mob;
        this.targetPos = targetPos;
        this.speed = speed;
    }

    @Override
    public boolean m_8036_() {
        return true;
    }

    @Override
    public void m_8056_() {
    }

    /**
     * Counts this goal's active ticks from 120: the sound is forced at 40 left, after 80 ticks,
     * and the mob lies down when it reaches 0.
     */
    private long moveTime = 4 * 30;
    private boolean reachedTarget = false;

    @Override
    public void m_8037_() {
        // Returning before the decrement means ticks spent waiting for the door do not use up the
        // countdown.
        if (mob instanceof HeadlessVillagerEntity
                && ((HeadlessVillagerEntity) mob).waitingForDoorOpen) {
            mob.m_21573_().m_26573_();
            return;
        }
        if (!layingDown) {
            mob.m_21573_().m_26519_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_(), speed);
        }
        // reachedTarget makes the sound play only once, whichever condition comes first.
        if (!reachedTarget && (mob.m_21573_().m_26571_() || moveTime <= 4*10)) {
            reachedTarget = true;
            ServerSoundUtil.playEntitySound(mob, ModSounds.VILLAGER_HOW_BAD_IS_IT_ID);
        }
        moveTime--;
        // layingDown stops both the repeated move orders and this block from running again.
        if (!layingDown && moveTime <= 0) {
            layingDown = true;
            mob.m_20124_(Pose.SLEEPING);
            mob.m_21557_(true);
            ItemStack notepad = new ItemStack(ModItems.NOTEPAD.get());
            mob.m_5552_(notepad, 0.5f);
        }
    }

    @Override
    public boolean m_8045_() {
        return true;
    }
}
