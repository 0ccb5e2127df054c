// Stand-in for Minecraft 1.20.1: Inventory, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), 4 armor slots (100-103 in NBT), 1 offhand slot (150 in NBT). */
public class Inventory {
    /** player */
    public final Player f_35978_;
    /** items */
    public final List<ItemStack> f_35974_ = slots(36);
    /** armor */
    public final List<ItemStack> f_35975_ = slots(4);
    /** offhand */
    public final List<ItemStack> f_35976_ = slots(1);
    /** selected hotbar slot */
    public int f_35977_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private static List<ItemStack> slots(int size) {
        List<ItemStack> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(ItemStack.f_41583_);
        return list;
    }

    /** getSelected */
    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /** getContainerSize */
    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    /** getItem: main, then armor, then offhand */
    public ItemStack m_8020_(int slot) {
        if (slot < 36) return f_35974_.get(slot);
        if (slot < 40) return f_35975_.get(slot - 36);
        return f_35976_.get(slot - 40);
    }

    /** setItem */
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 36) f_35974_.set(slot, stack);
        else if (slot < 40) f_35975_.set(slot - 36, stack);
        else f_35976_.set(slot - 40, stack);
    }

    /** add: merges into matching stacks, then the first free slot; the stack given keeps what did not fit */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack have = f_35974_.get(i);
            if (!have.m_41619_() && have.m_41720_() == stack.m_41720_() && !have.m_41782_() && !stack.m_41782_()) {
                int move = Math.min(stack.m_41613_(), have.m_41741_() - have.m_41613_());
                if (move > 0) {
                    have.m_41769_(move);
                    stack.m_41774_(move);
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        return stack.m_41619_();
    }

    /** clearContent */
    public void m_6211_() {
        for (List<ItemStack> list : List.of(f_35974_, f_35975_, f_35976_)) list.replaceAll(s -> ItemStack.f_41583_);
    }

    /** save: one compound per filled slot, with its Slot number */
    public ListTag m_36026_(ListTag list) {
        save(list, f_35974_, 0);
        save(list, f_35975_, 100);
        save(list, f_35976_, 150);
        return list;
    }

    private static void save(ListTag list, List<ItemStack> slots, int base) {
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).m_41619_()) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("Slot", base + i);
            slots.get(i).m_41739_(tag);
            list.add(tag);
        }
    }

    /** load */
    public void m_36035_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            int slot = tag.m_128451_("Slot");
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) continue;
            if (slot >= 0 && slot < f_35974_.size()) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < 100 + f_35975_.size()) f_35975_.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + f_35976_.size()) f_35976_.set(slot - 150, stack);
        }
    }

    /** Host side: every stack taken out, for the death drops. */
    public List<ItemStack> removeAll() {
        List<ItemStack> all = new ArrayList<>();
        for (List<ItemStack> list : List.of(f_35974_, f_35975_, f_35976_)) {
            for (ItemStack s : list) if (!s.m_41619_()) all.add(s);
            list.replaceAll(s -> ItemStack.f_41583_);
        }
        return all;
    }
}
