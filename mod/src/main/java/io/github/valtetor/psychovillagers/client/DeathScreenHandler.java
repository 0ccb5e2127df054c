/*
 * After a death screen is built, removes its respawn button when ObjectiveHudStore.playerFailed is
 * set. This leaves the player unable to respawn from that screen.
 */
package io.github.valtetor.psychovillagers.client;

import io.github.valtetor.psychovillagers.client.hud.ObjectiveHudStore;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "psycho_villagers", value = Dist.CLIENT)
public class DeathScreenHandler {
    /**
     * Buttons are matched by their displayed text against this translated label. Any button
     * showing the same text is removed too.
     */
    private static final Component RESPAWN_LABEL = Component.m_237115_("deathScreen.respawn");

    @SubscribeEvent
    public static void onDeathScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof DeathScreen)) return;
        if (!ObjectiveHudStore.playerFailed) return;

        // Iterates over a copied array so that removeListener does not change the list being
        // walked.
        for (Object listener : event.getListenersList().toArray()) {
            if (listener instanceof Button button && button.m_6035_().getString().equals(RESPAWN_LABEL.getString())) {
                event.removeListener(button);
            }
        }
    }
}
