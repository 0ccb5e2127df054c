/*
 * Walks a mob to a fixed block position and, once a countdown runs out, leaves it in the SLEEPING
 * pose with a notepad passed to m_5552_. Every tick repeats the move order until the mob lies
 * down. A sound plays once, either when the path reports done or when the countdown reaches 40,
 * whichever comes first. The countdown stops while a headless visitor waits at a door.
 */
package io.github.valtetor.psychovillagers.common;

import io.github.valtetor.psychovillagers.ModItems;
import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.notepad.NotepadManager;
import io.github.valtetor.psychovillagers.server.ServerSoundUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

public class MoveToPositionAndLayDownGoal extends Goal {
    private final Mob mob;
    private final BlockPos targetPos;
    private final double speed;
    /**
     * Never cleared once set. It stops further move orders and keeps the lie-down block from
     * running twice.
     */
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
     * Ticks left before lying down. It only counts down on ticks that pass the door-wait check.
     * Starting from 120, the sound fires at the latest on the 81st counted tick, and lying down
     * happens on the 120th.
     */
    private long moveTime = 120;
    private boolean reachedTarget = false;

    @Override
    public void m_8037_() {
        // While a headless visitor waits at a door, its m_26573_ is called and the tick returns
        // before the countdown changes.
        if (mob instanceof HeadlessVillagerEntity headless && headless.waitingForDoorOpen) {
            mob.m_21573_().m_26573_();
            return;
        }

        if (!layingDown)
            mob.m_21573_().m_26519_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_(), speed);

        // reachedTarget keeps this sound to a single play.
        if (!reachedTarget && (mob.m_21573_().m_26571_() || moveTime <= 40)) {
            reachedTarget = true;
            ServerSoundUtil.playEntitySound(mob, ModSounds.VILLAGER_HOW_BAD_IS_IT_ID);
        }

        moveTime--;

        if (!layingDown && moveTime <= 0) {
            layingDown = true;
            mob.m_20124_(Pose.SLEEPING);
            mob.m_21557_(true);

            // A villager gets a notepad built from its own data. Any other mob gets a plain
            // notepad item.
            ItemStack notepad = mob instanceof Villager villager ?
                    NotepadManager.createInvestigationNotepad(villager) : new ItemStack(ModItems.NOTEPAD.get());
            mob.m_5552_(notepad, 0.5f);
        }
    }

    @Override
    public boolean m_8045_() {
        return true;
    }
}
