/*
 * Keeps villagers out of bed while SuspiciousNightActivityGoal reports them active. It forces both
 * the start check and the keep-running check of SleepInBed to false. When the level's m_5776_ is
 * set, the owner is not a villager, or the goal is inactive, the original logic runs unchanged.
 */
package io.github.valtetor.psychovillagers.mixin;

import io.github.valtetor.psychovillagers.server.SuspiciousNightActivityGoal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.SleepInBed;
import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SleepInBed.class)
public class SleepInBedMixin {
    /**
     * Returning false here stops the sleep behaviour from starting at all.
     */
    @Inject(method = "checkExtraStartConditions", at = @At("HEAD"), cancellable = true)
    private void psychoVillagers$blockNightActivitySleep(ServerLevel level, LivingEntity owner, CallbackInfoReturnable<Boolean> cir) {
        if (level.m_5776_() || !(owner instanceof Villager villager)) return;

        if (SuspiciousNightActivityGoal.isActive(villager)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Returning false here ends a sleep already under way, so a villager that becomes active while
     * in bed does not stay asleep.
     */
    @Inject(method = "canStillUse", at = @At("HEAD"), cancellable = true)
    private void psychoVillagers$stopNightActivitySleep(ServerLevel level, LivingEntity owner, long gameTime, CallbackInfoReturnable<Boolean> cir) {
        if (level.m_5776_() || !(owner instanceof Villager villager)) return;

        if (SuspiciousNightActivityGoal.isActive(villager)) {
            cir.setReturnValue(false);
        }
    }
}
