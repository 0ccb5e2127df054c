/*
 * Registers ObjectiveHudOverlay.OVERLAY on the mod event bus under the id objectives_hud, above
 * every other GUI overlay, so the purge boxes draw on top of the rest of the HUD.
 */
package io.github.valtetor.psychovillagers.client.hud;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "psycho_villagers", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ObjectiveHudRegistration {

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("objectives_hud", ObjectiveHudOverlay.OVERLAY);
    }
}
