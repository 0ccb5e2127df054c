// Stand-in for Minecraft 1.20.1: SimpleContainer, a fixed number of item slots (plain host behaviour, not the real code).
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer {
    private final List<ItemStack> items;

    public SimpleContainer(int size) {
        this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
    }

    /** getContainerSize */
    public int m_6643_() { return items.size(); }

    /** getItem */
    public ItemStack m_8020_(int slot) { return items.get(slot); }

    /** setItem */
    public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }

    /** addItem: merges into matching stacks, then the first free slots; returns what did not fit */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack left = stack.m_41777_();
        for (int i = 0; i < items.size() && !left.m_41619_(); i++) {
            ItemStack have = items.get(i);
            if (have.m_41619_()) {
                items.set(i, left);
                return ItemStack.f_41583_;
            }
            if (have.m_41720_() == left.m_41720_() && !have.m_41782_() && !left.m_41782_()) {
                int move = Math.min(left.m_41613_(), have.m_41741_() - have.m_41613_());
                have.m_41769_(move);
                left.m_41774_(move);
            }
        }
        return left.m_41619_() ? ItemStack.f_41583_ : left;
    }
}
