// Stand-in for Minecraft 1.20.1: Renderable, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    /** render */
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
