// Stand-in for Forge 47 for Minecraft 1.20.1: NamedGuiOverlay, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.client.gui.overlay;

/** A HUD overlay with its id ("minecraft:crosshair", or the id a mod registered it under). */
public record NamedGuiOverlay(String id, IGuiOverlay overlay) {
}
