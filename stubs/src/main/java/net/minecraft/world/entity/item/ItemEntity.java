// Stand-in for Minecraft 1.20.1: ItemEntity, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.Event;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Spawns at rest, unlike the game's constructor, which tosses the item with a small random
     * velocity.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.item = stack;
        this.pickupDelay = 10;
    }

    @Override
    protected void m_8097_() {
    }

    /** getItem */
    public ItemStack m_32055_() { return item; }

    /** setItem */
    public void m_32045_(ItemStack stack) { this.item = stack; }

    /** setPickUpDelay */
    public void m_32010_(int ticks) { this.pickupDelay = ticks; }

    @Override
    public Component m_7755_() {
        return m_8077_() ? super.m_7755_() : item.m_41786_();
    }

    /** tick: falls, is picked up by a touching player, despawns after five minutes */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        // Drops a fixed 0.2 blocks per tick; the game's item entity instead gains downward speed
        // each tick and slows by drag.
        if (!m_20096_() && !m_20068_()) m_6478_(MoverType.SELF, new Vec3(0, -0.04 * 5, 0));
        if (pickupDelay > 0) pickupDelay--;
        if (m_9236_().m_5776_()) return;
        if (++age >= 6000) {
            m_146870_();
            return;
        }
        for (Player player : m_9236_().m_45976_(Player.class, m_20191_().m_82400_(1.0))) {
            if (m_213877_()) break;
            m_6123_(player);
        }
    }

    /** playerTouch: EntityItemPickupEvent, then into the player's inventory */
    public void m_6123_(Player player) {
        if (m_9236_().m_5776_() || player.m_5833_() || !player.m_6084_()) return;
        if (pickupDelay > 0) return;
        EntityItemPickupEvent event = new EntityItemPickupEvent(player, this);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        if (event.getResult() == Event.Result.ALLOW || player.m_150109_().m_36054_(item)) {
            player.m_7938_(this, item.m_41613_());
            if (item.m_41619_()) m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item"));
        if (item.m_41619_()) m_146870_();
    }
}
