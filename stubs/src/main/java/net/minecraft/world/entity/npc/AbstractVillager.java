// Stand-in for Minecraft 1.20.1: AbstractVillager, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    /** The player trading with this villager; the stand-in has no trading screen, so nobody is. */
    private Player tradingPlayer;
    /** The 8 slots a villager carries things in, saved as Inventory. */
    private final SimpleContainer inventory = new SimpleContainer(8);

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    /** isClientSide */
    public boolean m_183595_() {
        return m_9236_().m_5776_();
    }

    /** getInventory */
    public SimpleContainer m_35311_() {
        return inventory;
    }

    /** isTrading */
    public boolean m_35306_() {
        return tradingPlayer != null;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (!inventory.m_8020_(i).m_41619_()) items.add(inventory.m_8020_(i).m_41739_(new CompoundTag()));
        }
        tag.m_128365_("Inventory", items);
    }

    /** readAdditionalSaveData: each saved stack is added to the inventory. */
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            inventory.m_19173_(ItemStack.m_41712_(items.m_128728_(i)));
        }
    }
}
