// Stand-in for Minecraft 1.20.1: Villager, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.npc;

import java.util.Map;

import com.mojang.serialization.Dynamic;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.VillagerGoalPackages;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager implements VillagerDataHolder {
    /** How far a villager sees a murder (the range of its living-entity sensor). */
    private static final double WITNESS_RANGE = 16.0;
    /** The food a villager eats, with its food points; 12 points make it willing to breed. */
    private static final Map<Item, Integer> FOOD_POINTS = Map.of(Items.f_42677_, 4, Items.f_42619_, 1, Items.f_42620_, 1, Items.f_42732_, 1);
    private static final int BREEDING_FOOD_POINTS = 12;

    private VillagerData villagerData = new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1);
    private final GossipContainer gossips = new GossipContainer();
    private long lastHurtTime = Long.MIN_VALUE / 2;
    private long lastWokenTime = Long.MIN_VALUE / 2;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_35503_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5).m_22268_(Attributes.f_22277_, 48.0);
    }

    /** getVillagerData */
    @Override
    public VillagerData m_7141_() {
        return villagerData;
    }

    /** setVillagerData */
    @Override
    public void m_34375_(VillagerData data) {
        this.villagerData = data;
    }

    /** getGossips */
    public GossipContainer m_35517_() {
        return gossips;
    }

    /** getPlayerReputation */
    public int m_35532_(Player player) {
        return gossips.m_26195_(player.m_20148_(), type -> true);
    }

    /** getBrain */
    @Override
    @SuppressWarnings("unchecked")
    public Brain<Villager> m_6274_() {
        return (Brain<Villager>) super.m_6274_();
    }

    /** makeBrain */
    @Override
    protected Brain<?> m_8075_(Dynamic<?> data) {
        Brain<Villager> made = m_5490_().m_22073_(data);
        VillagerGoalPackages.registerBrainGoals(made);
        return made;
    }

    /** brainProvider */
    @Override
    protected Brain.Provider<Villager> m_5490_() {
        return new Brain.Provider<>(Brain::new);
    }

    /** refreshBrain: stops the running behaviours and starts over with the same memories. */
    public void m_35483_(ServerLevel level) {
        Brain<Villager> old = m_6274_();
        old.m_21933_(level, this);
        Brain<Villager> fresh = old.m_21973_();
        VillagerGoalPackages.registerBrainGoals(fresh);
        brain = fresh;
    }

    /** getAmbientSound: none while sleeping. */
    @Override
    protected net.minecraft.sounds.SoundEvent m_7515_() {
        return m_5803_() ? null : net.minecraft.sounds.SoundEvents.f_12503_;
    }

    /** customServerAiStep: the brain runs every tick. */
    @Override
    protected void m_8024_() {
        if (m_9236_() instanceof ServerLevel level) {
            m_6274_().m_21865_(level, this);
        }
    }

    /** Host side: the food points of the food it carries. */
    private int foodPoints() {
        int points = 0;
        for (int i = 0; i < m_35311_().m_6643_(); i++) {
            ItemStack stack = m_35311_().m_8020_(i);
            if (!stack.m_41619_()) points += FOOD_POINTS.getOrDefault(stack.m_41720_(), 0) * stack.m_41613_();
        }
        return points;
    }

    /** canBreed: an adult not resting from breeding that carries 12 food points or more. */
    public boolean canBreed() {
        return m_146764_() == 0 && foodPoints() >= BREEDING_FOOD_POINTS;
    }

    /** Host side: breeding eats 12 food points' worth from its inventory. */
    public void eatForBreeding() {
        int eaten = 0;
        for (int i = 0; i < m_35311_().m_6643_() && eaten < BREEDING_FOOD_POINTS; i++) {
            ItemStack stack = m_35311_().m_8020_(i);
            int points = stack.m_41619_() ? 0 : FOOD_POINTS.getOrDefault(stack.m_41720_(), 0);
            if (points == 0) continue;
            int count = Math.min(stack.m_41613_(), (BREEDING_FOOD_POINTS - eaten + points - 1) / points);
            stack.m_41774_(count);
            eaten += count * points;
        }
    }

    /** stopSleeping: the brain remembers when it was woken (the game's last_woken memory). */
    @Override
    public void m_5796_() {
        super.m_5796_();
        if (m_9236_() != null) lastWokenTime = m_9236_().m_46467_();
    }

    /** The game time this villager was last woken (host side, read by SleepInBed). */
    public long lastWokenTime() {
        return lastWokenTime;
    }

    /** The game time of the last hit that hurt this villager (host side, read by the brain's senses). */
    public long lastHurtTime() {
        return lastHurtTime;
    }

    /** hurt: a hit that lands is remembered by the brain (hurt_by, and hurt_by_entity for a living attacker). */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && m_9236_() instanceof ServerLevel level) {
            lastHurtTime = level.m_46467_();
            m_6274_().m_21879_(MemoryModuleType.f_26381_, source);
            if (source.m_7639_() instanceof LivingEntity attacker) {
                m_6274_().m_21879_(MemoryModuleType.f_26382_, attacker);
            }
        }
        return hurt;
    }

    /** die: the villagers that saw it learn who the murderer was. */
    @Override
    public void m_6667_(DamageSource source) {
        Entity killer = source.m_7639_();
        if (killer != null) {
            m_35420_(killer);
        }
        super.m_6667_(source);
    }

    /** tellWitnessesThatIWasMurdered: each villager within sight range that can see this one gets major negative gossip about the murderer. */
    private void m_35420_(Entity murderer) {
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (Villager witness : level.m_6443_(Villager.class, m_20191_().m_82400_(WITNESS_RANGE),
                v -> v != this && v.m_6084_() && v.m_142582_(this))) {
            witness.m_35517_().m_26191_(murderer.m_20148_(), GossipType.MAJOR_NEGATIVE, 25);
        }
    }

    /** addAdditionalSaveData */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        VillagerData.f_35550_.encodeStart(NbtOps.f_128958_, villagerData).result()
                .ifPresent(data -> tag.m_128365_("VillagerData", data));
        tag.m_128365_("Gossips", gossips.store());
    }

    /** readAdditionalSaveData */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("VillagerData")) {
            VillagerData.f_35550_.parse(NbtOps.f_128958_, tag.m_128423_("VillagerData")).result()
                    .ifPresent(this::m_34375_);
        }
        gossips.update(tag.m_128437_("Gossips", 10));
    }
}
