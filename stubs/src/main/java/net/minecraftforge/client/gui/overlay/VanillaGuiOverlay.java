// Stand-in for Forge 47 for Minecraft 1.20.1: VanillaGuiOverlay, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.client.gui.overlay;

/** The game's own HUD parts (the stand-in draws nothing for them; they only mark the order). */
public enum VanillaGuiOverlay {
    CROSSHAIR("crosshair");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id) {
        this.type = new NamedGuiOverlay("minecraft:" + id, (gui, graphics, partialTick, width, height) -> {
        });
    }

    public NamedGuiOverlay type() {
        return type;
    }
}
