/*
 * Cancels Villager.tellWitnessesThatIWasMurdered at its head. The villager must be a serial
 * killer, the murderer a Player, and the VILLAGER_PSYCHO capability must report chasing. Any other
 * murderer, any non-serial-killer, or a serial killer not chasing runs the original method.
 */
package io.github.valtetor.psychovillagers.mixin;

import io.github.valtetor.psychovillagers.capability.IVillagerPsychoCapability;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Villager.class)
public class VillagerReputationMixin {
    // When a player kills a serial killer that was chasing, the witnesses get no murder gossip.
    @Inject(method = "tellWitnessesThatIWasMurdered", at = @At("HEAD"), cancellable = true)
    private void psychoVillagers$skipChasingPsychoMurderGossip(Entity murderer, CallbackInfo ci) {
        if (!(murderer instanceof Player)) return;
        Villager self = (Villager) (Object) this;
        if (!PsychoDataUtil.isSerialKiller(self)) return;
        // A villager without the capability counts as not chasing, so its witnesses still receive
        // gossip.
        boolean chasing = self.getCapability(ModCapabilities.VILLAGER_PSYCHO)
                .map(IVillagerPsychoCapability::isChasing)
                .orElse(false);
        if (chasing) ci.cancel();
    }
}
