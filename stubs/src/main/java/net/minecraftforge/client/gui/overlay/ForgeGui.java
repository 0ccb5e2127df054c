// Stand-in for Forge 47 for Minecraft 1.20.1: ForgeGui, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

/** The in-game HUD the overlays draw on. */
public class ForgeGui {
    private final Minecraft minecraft;

    public ForgeGui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }
}
