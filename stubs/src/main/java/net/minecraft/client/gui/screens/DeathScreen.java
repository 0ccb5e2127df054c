// Stand-in for Minecraft 1.20.1: DeathScreen, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.StandInClient;

/** "You died!": a respawn button and a title-screen button. */
public class DeathScreen extends Screen {
    private final Component causeOfDeath;
    private final boolean hardcore;

    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        super(Component.m_237115_(hardcore ? "deathScreen.title.hardcore" : "deathScreen.title"));
        this.causeOfDeath = causeOfDeath;
        this.hardcore = hardcore;
    }

    /**
     * The buttons work from the first frame here, whereas Minecraft keeps them inactive for the
     * first 20 ticks after the screen opens.
     */
    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(
                hardcore ? Component.m_237115_("deathScreen.spectate") : Component.m_237115_("deathScreen.respawn"),
                button -> {
                    StandInClient.respawn();
                    f_96541_.m_91152_(null);
                }).m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 72, 200, 20).m_253136_());
        // This calls leave straight away, whereas Minecraft asks for confirmation first after a
        // death that is not hardcore.
        m_142416_(Button.m_253074_(Component.m_237115_("deathScreen.titleScreen"),
                button -> StandInClient.leave()).m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 96, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // This is a flat fill, where Minecraft draws a gradient, a double-size title and a score
        // line.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x60500000);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 30, 0xFFFFFF);
        if (causeOfDeath != null) {
            graphics.m_280653_(f_96547_, causeOfDeath, f_96543_ / 2, 85, 0xFFFFFF);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
