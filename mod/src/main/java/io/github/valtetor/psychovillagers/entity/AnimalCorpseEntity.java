/*
 * Defines a stationary corpse entity that the animal corpse subclasses share. Each m_8119_ call
 * where m_5776_ is false first checks the despawn deadlines set in the config, then asks
 * CorpseSettlement.settle whether to go on. Only a settled corpse plays its timed blood splashes
 * with sounds and counts down to setting the synced DATA_CORPSE_DOWN flag, which also applies the
 * USING_TONGUE pose. The timestamps, counters and down flag are saved and restored through the tag
 * methods, and many inherited methods are overridden with fixed results or empty bodies.
 */
package io.github.valtetor.psychovillagers.entity;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.common.CorpseSettlement;
import io.github.valtetor.psychovillagers.common.IAnimalCorpse;

import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.NotNull;

/**
 * An animal corpse: once settled it splashes blood for a while and then lies down.
 * When CORPSES_DESPAWN is enabled it despawns CORPSE_DESPAWN_DAYS after death,
 * or CORPSE_DESPAWN_DAYS_AFTER_INTERACTION after its first interaction.
 */
public class AnimalCorpseEntity extends LivingEntity implements IAnimalCorpse {

    /**
     * Synced lying-down flag: isCorpseDown reads it, and it is changed only through setCorpseDown
     * so the pose change goes with it.
     */
    private static final EntityDataAccessor<Boolean> DATA_CORPSE_DOWN =
            SynchedEntityData.m_135353_(AnimalCorpseEntity.class, EntityDataSerializers.f_135035_);

    /**
     * The constructor replaces this 0 with the level's current m_46467_ value, and
     * setDeathTimestamp or a loaded tag can overwrite it.
     */
    private long deathTimestamp = 0;
    /**
     * -1 means no interaction has been recorded, and the second despawn rule is skipped while it
     * holds.
     */
    private long interactedTimestamp = -1;
    /**
     * With the first splash on the first settled call and then one every 16 calls, all 15 splashes
     * span 1 + 14 × 16 = 225 settled calls.
     */
    private int bloodSplashesRemaining = 15;
    private int bloodParticleTimer = 0;
    /**
     * The corpse lies down on the 60th settled call, after the splashes on calls 1, 17, 33 and 49.
     */
    private int tillCorpseDown = 60;

    public AnimalCorpseEntity(EntityType<? extends AnimalCorpseEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
        this.deathTimestamp = level.m_46467_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the down flag with a default of false, after super has registered the
        // inherited entries.
        this.f_19804_.m_135372_(DATA_CORPSE_DOWN, false);
    }

    @Override public void setDeathTimestamp(long ts)      { this.deathTimestamp = ts; }
    @Override public long getDeathTimestamp()             { return deathTimestamp; }

    /** Only the first interaction is recorded. */
    @Override
    public void markInteracted(long timestamp) {
        if (this.interactedTimestamp == -1) this.interactedTimestamp = timestamp;
    }
    public long getInteractedTimestamp() { return interactedTimestamp; }

    public boolean isCorpseDown()              { return this.f_19804_.m_135370_(DATA_CORPSE_DOWN); }
    /**
     * Passing true also applies the USING_TONGUE pose, while passing false only clears the flag.
     */
    public void setCorpseDown(boolean down) {
        this.f_19804_.m_135381_(DATA_CORPSE_DOWN, down);
        if (down) {
            this.m_20124_(net.minecraft.world.entity.Pose.USING_TONGUE);
        }
    }

    @Override
    public boolean m_217003_(net.minecraft.world.entity.Pose pose) {
        // Returns true for USING_TONGUE while the corpse is down, which matches the pose that
        // setCorpseDown applies. Other cases defer to super.
        if (pose == net.minecraft.world.entity.Pose.USING_TONGUE && isCorpseDown()) return true;
        return super.m_217003_(pose);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Despawning, settling, splashes and the down countdown run only where m_5776_ is false.
        // super runs in both cases.
        if (m_9236_().m_5776_()) return;

        long now = this.m_9236_().m_46467_();

        if (CommonConfig.CORPSES_DESPAWN.get()) {
            // Despawn some days after death
            if (now - deathTimestamp > CommonConfig.CORPSE_DESPAWN_DAYS.get() * 24_000L) {
                this.m_146870_(); return;
            }
            // Despawn some days after the first interaction
            if (interactedTimestamp != -1
                    && now - interactedTimestamp > 24_000L * CommonConfig.CORPSE_DESPAWN_DAYS_AFTER_INTERACTION.get()) {
                this.m_146870_(); return;
            }
        }

        // Until settle returns true, neither the splash timer nor the down countdown moves, so
        // both count settled calls only.
        if (!CorpseSettlement.settle(this)) return;

        if (bloodSplashesRemaining > 0) {
            bloodParticleTimer--;
            // The timer resets to 16 and the count drops by one, so the next splash comes 16 calls
            // later and none come once the count reaches 0.
            if (bloodParticleTimer <= 0) {
                bloodParticleTimer = 16;
                bloodSplashesRemaining--;
                spawnBloodSplash();
                // Picks one of two sounds at volume 0.35. If the random float is 0.5, the pitch is
                // 0.85 for the first sound and 0.9 for the second.
                if (f_19796_.m_188499_()) {
                    m_5496_(SoundEvents.f_12388_, 0.35F, 0.7F + f_19796_.m_188501_() * 0.3F);
                } else {
                    m_5496_(SoundEvents.f_215708_, 0.35F, 0.8F + f_19796_.m_188501_() * 0.2F);
                }
            }
        }

        if (!isCorpseDown()) {
            tillCorpseDown--;
            if (tillCorpseDown <= 0) setCorpseDown(true);
        }
    }

    private void spawnBloodSplash() {
        // Particles go out only through a ServerLevel, so on any other level this does nothing.
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        double cx = m_20185_();
        double cy = m_20186_() + 1.4;
        double cz = m_20189_();
        for (int i = 0; i < 20; i++) {
            // For a random double r, vx is (r - 0.5) × 0.4, so r = 0.75 gives 0.1, and vy is 0.1 +
            // r × 0.3, giving 0.325 for the same r.
            double vx = (f_19796_.m_188500_() - 0.5) * 0.4;
            double vy = 0.1 + f_19796_.m_188500_() * 0.3;
            double vz = (f_19796_.m_188500_() - 0.5) * 0.4;
            serverLevel.m_8767_(
                new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                cx, cy, cz, 0, vx, vy, vz, 1.0);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128356_("DeathTimestamp",          deathTimestamp);
        tag.m_128356_("InteractedTimestamp",      interactedTimestamp);
        tag.m_128405_("BloodSplashesRemaining",   bloodSplashesRemaining);
        tag.m_128405_("TillCorpseDown",           tillCorpseDown);
        tag.m_128379_("CorpseDown",               isCorpseDown());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each key is read only if it is present, so a tag without it keeps the value the
        // constructor set.
        if (tag.m_128441_("DeathTimestamp"))          deathTimestamp          = tag.m_128454_("DeathTimestamp");
        if (tag.m_128441_("InteractedTimestamp"))      interactedTimestamp      = tag.m_128454_("InteractedTimestamp");
        if (tag.m_128441_("BloodSplashesRemaining"))   bloodSplashesRemaining   = tag.m_128451_("BloodSplashesRemaining");
        if (tag.m_128441_("TillCorpseDown"))           tillCorpseDown           = tag.m_128451_("TillCorpseDown");
        // Goes through setCorpseDown so that a saved true also restores the USING_TONGUE pose.
        if (tag.m_128441_("CorpseDown"))               setCorpseDown(tag.m_128471_("CorpseDown"));
    }

    @Override public float m_6143_()                    { return 0F; }
    @Override public void m_7938_(Entity e, int amt)    {}
    @Override public boolean m_6087_()                  { return true; }
    @Override public boolean m_6097_()                  { return true; }
    @Override public boolean m_6094_()                  { return false; }
    @Override public void m_7334_(Entity e)             {}
    @Override protected void m_6138_()                  {}
    @Override protected void m_7324_(Entity e)          {}
    @Override
    protected net.minecraft.sounds.SoundEvent m_5592_() { return null; }
    @Override protected void m_6677_(net.minecraft.world.damagesource.DamageSource src) {}

    @Override @NotNull
    public Iterable<ItemStack> m_6168_()                           { return List.of(); }
    @Override @NotNull
    public ItemStack m_6844_(EquipmentSlot slot)                   { return ItemStack.f_41583_; }
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {}
    @Override public @NotNull HumanoidArm m_5737_()                { return HumanoidArm.RIGHT; }
}
