// Stand-in for Minecraft 1.20.1: Player, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.player;

import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private int totalExperience;

    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    /** containerMenu: the open menu, the inventory menu when none is open */
    public AbstractContainerMenu f_36096_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        m_20084_(profile.getId());
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0f);
        this.f_36095_ = new InventoryMenu(inventory);
        this.f_36096_ = f_36095_;
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1);
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return gameProfile; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** getAbilities */
    public Abilities m_150110_() { return abilities; }

    /** getFoodData */
    public FoodData m_36324_() { return foodData; }

    /** getCooldowns */
    public ItemCooldowns m_36335_() { return cooldowns; }

    /** getName: the profile name */
    @Override
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    /** isCreative */
    public boolean m_7500_() { return false; }

    /** isSpectator */
    @Override
    public boolean m_5833_() { return false; }

    /** displayClientMessage(message, actionBar): shown by the server player's client */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** playNotifySound: a sound only this player hears */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** giveExperiencePoints */
    public void m_6756_(int points) { totalExperience = Math.max(0, totalExperience + points); }

    /** Host side: total experience points. */
    public int totalExperience() { return totalExperience; }

    /** getMaxAirSupply */
    @Override
    public int m_6062_() { return 300; }

    /** isInvulnerableTo: creative and spectator players take only the kill command's damage */
    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || abilities.f_35934_ && !source.m_276093_(DamageTypes.f_286973_);
    }

    // ---- hands and equipment live in the inventory ----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    /** drop(stack, includeThrowerName): the stack as an item entity at the player's eyes */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (!m_9236_().m_5776_()) m_9236_().m_7967_(item);
        return item;
    }

    // ---- actions ----

    /** interactOn (use an entity): EntityInteract event, then the entity's interact, then the held item's */
    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        if (m_5833_()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, entity);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResult result = entity.m_6096_(this, hand);
        if (result.m_19077_()) return result;
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && entity instanceof LivingEntity living) {
            InteractionResult itemResult = stack.m_41720_().m_6880_(stack, this, living, hand);
            if (itemResult.m_19077_()) return itemResult;
        }
        return InteractionResult.PASS;
    }

    /** attack: hurts the target with the player's attack damage and the held weapon's */
    public void m_5706_(Entity target) {
        if (!target.m_6097_()) return;
        float damage = (float) m_21133_(Attributes.f_22281_) + weaponDamage(m_21205_());
        target.m_6469_(m_269291_().m_269075_(this), damage);
    }

    /** The attack damage the held tool adds (the game's item attribute modifiers): iron sword 5, axe 8, shovel 3.5. */
    private static float weaponDamage(ItemStack stack) {
        if (stack.m_150930_(net.minecraft.world.item.Items.f_42383_)) return 5.0F;
        if (stack.m_150930_(net.minecraft.world.item.Items.f_42386_)) return 8.0F;
        if (stack.m_150930_(net.minecraft.world.item.Items.f_42384_)) return 3.5F;
        return 0.0F;
    }

    // ---- death ----

    @Override
    protected List<ItemStack> deathDrops(DamageSource source) {
        return inventory.removeAll();
    }

    /** A player's body stays until it respawns. */
    @Override
    protected void m_6153_() {
        if (f_20919_ < 20) ++f_20919_;
    }

    // ---- ticking and NBT ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128405_("XpTotal", totalExperience);
        tag.m_128405_("foodLevel", foodData.m_38702_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        totalExperience = tag.m_128451_("XpTotal");
        if (tag.m_128441_("foodLevel")) foodData.m_38705_(tag.m_128451_("foodLevel"));
    }
}
