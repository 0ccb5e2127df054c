/*
 * Asks the player to confirm deleting a notepad list, showing its name and entry count. Cancel or
 * closing reopens the screen that opened this one. Confirm sends a DELETE_LIST action with the
 * list ID and hand to the server and closes all screens.
 */
package io.github.valtetor.psychovillagers.client.screens;

import io.github.valtetor.psychovillagers.network.cts.NotepadActionPacket;
import io.github.valtetor.psychovillagers.notepad.NotepadAction;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;

public class DeleteListConfirmScreen extends Screen {
    private final Screen parent;
    private final java.util.UUID listId;
    private final String listName;
    private final int entryCount;
    private final net.minecraft.world.InteractionHand hand;

    public DeleteListConfirmScreen(Screen parent, java.util.UUID listId, String listName, int entryCount,
                                   net.minecraft.world.InteractionHand hand) {
        super(Component.m_237115_("gui.psycho_villagers.notepad.delete_warning.title"));
        this.parent = parent;
        this.listId = listId;
        this.listName = listName;
        this.entryCount = entryCount;
        this.hand = hand;
    }

    @Override
    protected void m_7856_() {
        // Two 100-wide buttons sit 55 pixels below centre with a 10-pixel gap: cancel spans cx-105
        // to cx-5, confirm cx+5 to cx+105.
        int cx = this.f_96543_ / 2;
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.psycho_villagers.notepad.delete_warning.cancel"), button -> {
                    net.minecraft.client.Minecraft.m_91087_().m_91152_(this.parent);
                }).m_252987_(cx - 105, this.f_96544_ / 2 + 55, 100, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.psycho_villagers.notepad.delete_warning.confirm"), button -> {
                    // Only the list ID and hand are given; the remaining arguments are null or
                    // empty.
                    NotepadActionPacket.sendToServer(NotepadAction.DELETE_LIST, this.listId, null, null, "", this.hand);
                    // Clears every screen instead of returning to the parent.
                    net.minecraft.client.Minecraft.m_91087_().m_91152_(null);
                }).m_252987_(cx + 5, this.f_96544_ / 2 + 55, 100, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        Component warningTitle = Component.m_237115_("gui.psycho_villagers.notepad.delete_warning.title");
        graphics.m_280653_(this.f_96547_, warningTitle, this.f_96543_ / 2, this.f_96544_ / 2 - 55, -1);
        // The list name and entry count fill the translated body's two arguments.
        Component body = Component.m_237110_("gui.psycho_villagers.notepad.delete_warning.body",
                this.listName, this.entryCount);
        List<net.minecraft.util.FormattedCharSequence> lines = this.f_96547_.m_92923_(body, 260);
        int y = this.f_96544_ / 2 - 25;
        for (net.minecraft.util.FormattedCharSequence line : lines) {
            graphics.m_280364_(this.f_96547_, line, this.f_96543_ / 2, y, 0xFFD0D0D0);
            y += 11;
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Closing goes back to the parent rather than leaving no screen open.
     */
    @Override
    public void m_7379_() {
        net.minecraft.client.Minecraft.m_91087_().m_91152_(this.parent);
    }
}
