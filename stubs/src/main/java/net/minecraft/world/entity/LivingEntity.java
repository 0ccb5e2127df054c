// Stand-in for Minecraft 1.20.1: LivingEntity, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Dynamic;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private BlockPos sleepingPos;
    private boolean swinging;
    private InteractionHand swingingArm;
    protected Brain<?> brain;

    /** dead: died (death event passed), the body may still be there */
    protected boolean f_20890_;
    /** deathTime */
    public int f_20919_;
    /** yBodyRot */
    public float f_20883_;
    /** yBodyRotO */
    public float f_20884_;
    /** yHeadRot */
    public float f_20885_;
    /** yHeadRotO */
    public float f_20886_;
    /** jumping: the mob wants to jump this tick */
    protected boolean f_20899_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
        this.brain = m_8075_(new Dynamic<>(NbtOps.f_128958_, new CompoundTag()));
    }

    @Override
    protected void m_8097_() {
    }

    /** createLivingAttributes */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_);
    }

    // ---- brain ----

    /** getBrain */
    public Brain<?> m_6274_() { return brain; }

    /** brainProvider */
    protected Brain.Provider<?> m_5490_() { return new Brain.Provider<LivingEntity>(Brain::new); }

    /** makeBrain */
    protected Brain<?> m_8075_(Dynamic<?> data) { return m_5490_().m_22073_(data); }

    // ---- attributes and health ----

    /** getAttribute: null when this entity has no such attribute */
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    /** getHealth */
    public float m_21223_() { return health; }

    /** setHealth */
    public void m_21153_(float health) { this.health = Math.max(0f, Math.min(health, m_21233_())); }

    /** getMaxHealth */
    public float m_21233_() {
        AttributeInstance max = m_21051_(Attributes.f_22276_);
        // Without a max-health attribute this stub reports 20, where Minecraft's attribute lookup
        // throws.
        return max == null ? 20f : (float) max.m_22135_();
    }

    /** heal */
    public void m_5634_(float amount) {
        // No LivingHealEvent is posted here, unlike Forge, so listeners cannot change or cancel
        // the amount.
        if (health > 0) m_21153_(health + amount);
    }

    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0f; }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0f; }

    /** getArmorValue */
    public int m_21230_() {
        AttributeInstance armor = m_21051_(Attributes.f_22284_);
        return armor == null ? 0 : (int) Math.floor(armor.m_22135_());
    }

    /** isBaby */
    public boolean m_6162_() { return false; }

    public boolean isBaby() { return m_6162_(); }

    // ---- damage and death ----

    /** hurt: LivingHurtEvent (cancelable, amount settable), then the health drops; at zero the entity dies */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Forge, no LivingAttackEvent is posted first, and damage-type rules such as
        // bypassing the hurt cooldown are not checked.
        if (m_9236_().m_5776_() || m_213877_() || m_21224_() || m_6673_(source)) return false;
        if (m_5803_()) m_5796_();
        boolean full;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            full = true;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living && attacker != this) {
            m_6703_(living);
            if (attacker instanceof Player player) m_6598_(player);
        }
        if (m_21224_()) {
            // No totem check comes before death here, unlike Minecraft.
            m_6667_(source);
        } else if (full) {
            m_6677_(source);
        }
        return true;
    }

    /** actuallyHurt */
    protected void m_6475_(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        float dealt = event.getAmount();
        if (dealt <= 0) return;
        // Armor, enchantment and absorption reductions are not applied and no LivingDamageEvent
        // follows, unlike Minecraft, so the hurt event's amount comes straight off health.
        m_21153_(health - dealt);
    }

    /** die: LivingDeathEvent, then drops (LivingDropsEvent); the body is removed after 20 ticks of dying */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || f_20890_) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            // A canceled death leaves the entity at 1 health in this stub, while Forge only
            // returns and leaves health as it was.
            if (health <= 0) health = 1f;
            return;
        }
        f_20890_ = true;
        m_5496_(m_5592_(), 1.0f, 1.0f);
        m_20124_(Pose.DYING);
        if (!m_9236_().m_5776_()) {
            Collection<ItemEntity> drops = new ArrayList<>();
            for (ItemStack stack : deathDrops(source)) {
                if (!stack.m_41619_()) drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack));
            }
            LivingDropsEvent event = new LivingDropsEvent(this, source, drops, lastHurtByPlayer != null);
            if (!MinecraftForge.EVENT_BUS.post(event)) event.getDrops().forEach(m_9236_()::m_7967_);
        }
    }

    /** The stacks this entity drops on death: its equipment (players override: the inventory). */
    protected List<ItemStack> deathDrops(DamageSource source) {
        // Every living entity drops all its non-empty equipment here, with no loot table or
        // experience. Minecraft drops a mob's equipment only by per-slot chances and rolls its
        // loot table.
        List<ItemStack> stacks = new ArrayList<>();
        equipment.replaceAll((slot, stack) -> {
            if (!stack.m_41619_()) stacks.add(stack);
            return ItemStack.f_41583_;
        });
        return stacks;
    }

    /** tickDeath */
    protected void m_6153_() {
        ++f_20919_;
        if (f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    @Override
    public void m_6074_() {
        m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE);
    }

    /** getLastHurtByMob */
    public LivingEntity m_21188_() { return lastHurtByMob; }

    /** setLastHurtByMob: remembered with the tick it happened */
    public void m_6703_(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    /** getLastHurtByMobTimestamp */
    public int m_21213_() { return lastHurtByMobTimestamp; }

    /** setLastHurtByPlayer */
    public void m_6598_(Player player) { this.lastHurtByPlayer = player; }

    /** getKillCredit: the player or mob that hurt this entity last */
    public LivingEntity m_21232_() {
        // These references are never cleared here. Minecraft forgets them after 100 ticks and asks
        // the combat tracker for a killer first.
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    /** getDeathSound */
    protected SoundEvent m_5592_() { return null; }

    /** getHurtSound */
    protected SoundEvent m_7975_(DamageSource source) { return null; }

    /** playHurtSound */
    protected void m_6677_(DamageSource source) {
        SoundEvent sound = m_7975_(source);
        if (sound != null) m_5496_(sound, 1.0f, 1.0f);
    }

    // ---- effects ----

    /** addEffect */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        // A weaker amplifier is refused, and any other replaces the old instance outright, even
        // with a shorter duration. Minecraft merges the two and posts effect events.
        if (old != null && old.m_19564_() > effect.m_19564_()) return false;
        activeEffects.put(effect.m_19544_(), effect);
        return true;
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }

    /** removeAllEffects */
    public boolean m_21219_() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    // ---- equipment and hands ----

    /** getArmorSlots */
    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) armor.add(m_6844_(slot));
        return armor;
    }

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    /** getMainArm */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    /** getOffhandItem */
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    /** swing(hand) */
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }

    /** swing(hand, updateSelf) */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingingArm = hand;
    }

    /** broadcastBreakEvent: the break animation, nothing to do here */
    public void m_21190_(InteractionHand hand) {
    }

    /** isUsingItem */
    public boolean m_6117_() { return false; }

    /** take(entity, count): the pick-up animation */
    public void m_7938_(Entity entity, int count) {
    }

    // ---- sleeping ----

    /** getSleepingPos */
    public Optional<BlockPos> m_21257_() { return Optional.ofNullable(sleepingPos); }

    /** isSleeping */
    public boolean m_5803_() { return sleepingPos != null; }

    /** startSleeping */
    public void m_5802_(BlockPos pos) {
        sleepingPos = pos;
        m_20124_(Pose.SLEEPING);
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
        m_20334_(0, 0, 0);
    }

    /** stopSleeping: stands up beside the bed where there is room, else on top of it */
    public void m_5796_() {
        if (sleepingPos != null) {
            // The first horizontal neighbour whose block and the block above it have empty
            // collision wins, else the block above the bed. Minecraft uses the bed's own dismount
            // search instead.
            BlockPos stand = sleepingPos.m_7494_();
            for (net.minecraft.core.Direction side : net.minecraft.core.Direction.Plane.HORIZONTAL) {
                BlockPos pos = sleepingPos.m_121945_(side);
                if (m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_() && m_9236_().m_8055_(pos.m_7494_()).m_60812_(m_9236_(), pos.m_7494_()).m_83281_()) {
                    stand = pos;
                    break;
                }
            }
            m_6034_(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5);
        }
        sleepingPos = null;
        m_20124_(Pose.STANDING);
    }

    // ---- senses and movement ----

    /** hasLineOfSight: no solid block on the straight line between the eyes */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > 128) return false;
        int steps = (int) Math.ceil(length * 4);
        BlockPos last = null;
        for (int i = 1; i < steps; i++) {
            double t = i / (double) steps;
            BlockPos pos = BlockPos.m_274561_(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t);
            if (pos.equals(last)) continue;
            last = pos;
            // Any block that is not air blocks sight here, even one without collision, while
            // Minecraft traces collision shapes.
            if (!m_9236_().m_8055_(pos).m_60795_()) return false;
        }
        return true;
    }

    /** onClimbable: its feet are in a block tagged climbable (a ladder) */
    public boolean m_6147_() { return !m_5833_() && m_9236_().m_8055_(m_20183_()).m_204336_(BlockTags.f_13082_); }

    /** setJumping */
    public void m_6862_(boolean jumping) { this.f_20899_ = jumping; }

    /** isPushable */
    @Override
    public boolean m_6094_() { return m_6084_() && !m_5833_(); }

    /** isPickable */
    @Override
    public boolean m_6087_() { return !m_213877_(); }

    /** pushEntities */
    protected void m_6138_() {
    }

    /** doPush */
    protected void m_7324_(Entity entity) { entity.m_7334_(this); }

    // ---- ticking ----

    /** tick: LivingTickEvent (canceled: no tick), base tick, AI step, death */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        tickEffects();
        m_8107_();
        swinging = false;
        if (m_21224_()) m_6153_();
    }

    private void tickEffects() {
        for (Iterator<MobEffectInstance> it = activeEffects.values().iterator(); it.hasNext(); ) {
            // Effects only count down here, and their per-tick action, such as poison damage, is
            // never applied as Minecraft would apply it.
            if (!it.next().tickDown()) it.remove();
        }
    }

    /** aiStep: the server AI, then gravity and movement; on a climbable block the fall is slowed and a jump climbs */
    public void m_8107_() {
        if (!m_9236_().m_5776_() && !m_21224_()) m_6140_();
        if (m_5803_()) return;
        Vec3 motion = m_20184_();
        double my = motion.f_82480_;
        if (!m_20068_() && !f_19794_ && !m_20096_()) my -= 0.08;
        if (m_6147_()) {
            f_19789_ = 0;
            my = Math.max(my, -0.15);
        }
        if (motion.f_82479_ != 0 || my != 0 || motion.f_82481_ != 0) {
            m_6478_(MoverType.SELF, new Vec3(motion.f_82479_, my, motion.f_82481_));
            Vec3 after = m_20184_();
            m_20334_(motion.f_82479_ * 0.546, m_20096_() ? 0 : my * 0.98, motion.f_82481_ * 0.546);
            if (Math.abs(after.f_82479_) < 0.003 && Math.abs(after.f_82481_) < 0.003 && m_20096_())
                m_20334_(0, 0, 0);
        }
        if (f_20899_ && m_6147_()) m_20334_(m_20184_().f_82479_, 0.2, m_20184_().f_82481_);
        m_6138_();
    }

    /** serverAiStep */
    protected void m_6140_() {
    }

    // ---- NBT ----

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only these values are written, and unlike Minecraft, active effects, attributes and
        // brain memories are not saved.
        tag.m_128350_("Health", health);
        tag.m_128405_("DeathTime", f_20919_);
        if (sleepingPos != null) {
            tag.m_128405_("SleepingX", sleepingPos.m_123341_());
            tag.m_128405_("SleepingY", sleepingPos.m_123342_());
            tag.m_128405_("SleepingZ", sleepingPos.m_123343_());
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        f_20919_ = tag.m_128451_("DeathTime");
        if (tag.m_128441_("SleepingX"))
            sleepingPos = new BlockPos(tag.m_128451_("SleepingX"), tag.m_128451_("SleepingY"), tag.m_128451_("SleepingZ"));
    }
}
