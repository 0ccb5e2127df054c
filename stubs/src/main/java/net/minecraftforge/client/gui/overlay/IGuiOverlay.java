// Stand-in for Forge 47 for Minecraft 1.20.1: IGuiOverlay, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
