/*
 * Replaces the death message of players killed by psycho villagers by injecting at the head of
 * getLocalizedDeathMessage. If the source's m_7639_ is a psycho villager, the "psycho_villager"
 * key is used. If the source has neither m_7639_ nor m_7640_, the killed player's m_21232_ is
 * checked instead and gives the "_indirect" key. In every other case the normal message is kept.
 */
package io.github.valtetor.psychovillagers.mixin;

import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DamageSource.class)
public class DamageSourceMixin {

    @Inject(method = "getLocalizedDeathMessage", at = @At("HEAD"), cancellable = true)
    private void psychoVillagers(LivingEntity killed, CallbackInfoReturnable<Component> cir) {
        // Non-player deaths always keep the normal message.
        if (!(killed instanceof Player)) return;

        DamageSource src = (DamageSource) (Object) this;
        if (src.m_7639_() instanceof Villager killer && PsychoDataUtil.isPsycho(killer)) {
            cir.setReturnValue(Component.m_237110_("death.attack.psycho_villagers.psycho_villager", killed.m_5446_()));
            return;
        }

        // The indirect path runs only for entity-less sources. For example, a source with a null
        // m_7639_ but a non-null m_7640_ falls through to the normal message.
        if (src.m_7639_() == null && src.m_7640_() == null) {
            Entity indirect = killed.m_21232_();
            if (indirect instanceof Villager killer && PsychoDataUtil.isPsycho(killer)) {
                cir.setReturnValue(Component.m_237110_("death.attack.psycho_villagers.psycho_villager_indirect", killed.m_5446_()));
            }
        }
    }
}
