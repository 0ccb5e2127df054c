/*
 * At the head of every LookControl tick, aims a chasing villager's look at the current target of
 * its PsychoKillerGoal. The chase flag comes from the VILLAGER_PSYCHO capability, and counts as
 * false when the capability is absent. The method returns early if m_5776_() on the mob's level is
 * true, if the mob is not a Villager, if it is not chasing, or if no goal or target is found.
 */
package io.github.valtetor.psychovillagers.mixin;

import io.github.valtetor.psychovillagers.capability.IVillagerPsychoCapability;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.server.PsychoKillerGoal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LookControl.class)
public class LookControlMixin {
    @Shadow protected Mob f_24937_;

    @Inject(method = "tick", at = @At("HEAD"))
    private void psychoVillagers$forceChaseLook(CallbackInfo ci) {

        if (f_24937_.m_9236_().m_5776_()) return;

        if (!(f_24937_ instanceof Villager villager)) return;

        boolean chasing = villager
                .getCapability(ModCapabilities.VILLAGER_PSYCHO)
                .map(IVillagerPsychoCapability::isChasing)
                .orElse(false);

        if (!chasing) return;

        PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(villager);
        if (goal == null) return;

        LivingEntity target = goal.getCurrentTarget();
        if (target == null) return;

        // Runs at HEAD, before the rest of tick, with 30.0F for both float arguments. This call
        // repeats on every tick while the chase lasts.
        f_24937_.m_21563_().m_24960_(
                target,
                30.0F,
                30.0F
        );
    }
}
