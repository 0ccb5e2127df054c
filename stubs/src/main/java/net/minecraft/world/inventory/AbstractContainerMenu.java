// Stand-in for Minecraft 1.20.1: AbstractContainerMenu, an open container screen's server side (plain host behaviour, not the real code).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private ItemStack carried = ItemStack.f_41583_;

    /** getCarried: the stack on the mouse cursor */
    public ItemStack m_142621_() { return carried; }

    /** setCarried */
    public void m_142503_(ItemStack stack) { this.carried = stack; }

    /** broadcastChanges: sends changed slots to the client; the in-process client shares the state */
    public void m_38946_() {
    }
}
