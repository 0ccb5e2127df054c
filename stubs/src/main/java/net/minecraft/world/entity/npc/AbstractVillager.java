// Stand-in for Minecraft 1.20.1: AbstractVillager, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    /** The player trading with this villager; the stand-in has no trading screen, so nobody is. */
    private Player tradingPlayer;
    /** The 8 slots a villager carries things in (the game's inventory), saved as Inventory. */
    private final List<ItemStack> inventory = new ArrayList<>(Collections.nCopies(8, ItemStack.f_41583_));

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    /** isClientSide */
    public boolean m_183595_() {
        return m_9236_().m_5776_();
    }

    /** isTrading */
    public boolean m_35306_() {
        return tradingPlayer != null;
    }

    /** Host side: the stacks this villager carries (the game's getInventory). */
    public List<ItemStack> inventory() {
        return inventory;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag items = new ListTag();
        for (ItemStack stack : inventory) {
            if (!stack.m_41619_()) items.add(stack.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("Inventory", items);
    }

    /** readAdditionalSaveData: each saved stack goes into the next free slot. */
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
            for (int slot = 0; slot < inventory.size() && !stack.m_41619_(); slot++) {
                if (inventory.get(slot).m_41619_()) {
                    inventory.set(slot, stack);
                    break;
                }
            }
        }
    }
}
