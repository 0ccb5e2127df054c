// Stand-in for Forge 47 for Minecraft 1.20.1: RegisterGuiOverlaysEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;

/** Mod-bus event: HUD overlays in drawing order, the game's own ones in between. */
public class RegisterGuiOverlaysEvent extends net.minecraftforge.eventbus.api.Event {
    private final List<NamedGuiOverlay> order = new ArrayList<>();
    private final List<NamedGuiOverlay> registered = new ArrayList<>();

    public RegisterGuiOverlaysEvent() {
        for (VanillaGuiOverlay vanilla : VanillaGuiOverlay.values()) {
            order.add(vanilla.type());
        }
    }

    /** Drawn after every other overlay. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        NamedGuiOverlay named = new NamedGuiOverlay(id, overlay);
        order.add(named);
        registered.add(named);
    }

    /** Host side: every overlay (the game's and the registered ones) in drawing order. */
    public List<NamedGuiOverlay> order() {
        return Collections.unmodifiableList(order);
    }

    /** Host side: the overlays registered by mods. */
    public List<NamedGuiOverlay> registered() {
        return Collections.unmodifiableList(registered);
    }
}
