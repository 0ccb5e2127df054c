/*
 * Defines a villager corpse that keeps the victim's villager data and baby flag in synced entity
 * data, plus a victim name and timestamps held in the instance and saved. On each server update it
 * first checks the configured despawn limits, then calls CorpseSettlement.settle. It then runs 15
 * timed blood splashes and, after 60 updates, marks the corpse down with the USING_TONGUE pose. It
 * keeps no health value of its own. All of this state is written to the saved compound and read
 * back on load.
 */
package io.github.valtetor.psychovillagers.entity;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.common.CorpseSettlement;

import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerDataHolder;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.NotNull;

/**
 * Meets VillagerDataHolder through m_7141_ and m_34375_, both backed by DATA_VILLAGER_DATA.
 */
public class VillagerCorpseEntity extends LivingEntity implements VillagerDataHolder {

    private static final EntityDataAccessor<VillagerData> DATA_VILLAGER_DATA =
            SynchedEntityData.m_135353_(VillagerCorpseEntity.class, EntityDataSerializers.f_135043_);

    private static final EntityDataAccessor<Boolean> DATA_BABY =
            SynchedEntityData.m_135353_(VillagerCorpseEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_CORPSE_DOWN =
            SynchedEntityData.m_135353_(VillagerCorpseEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Not synced: the name exists only in this instance and the save data, is set by
     * setVictimData, and stays Unknown otherwise.
     */
    private String victimName = "Unknown";
    private long deathTimestamp = 0;
    /**
     * -1 until markInteracted first runs; the interaction despawn check is skipped while it stays
     * -1.
     */
    private long interactedTimestamp = -1;

    /**
     * Same schedule as the player corpse: the first splash comes on the first server update, then
     * one every 16 updates, 15 in total.
     */
    private int bloodSplashesRemaining = 15;
    private int bloodParticleTimer = 0;
    private int tillCorpseDown = 60;

    public VillagerCorpseEntity(EntityType<? extends VillagerCorpseEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19811_ = true;
        // The death time defaults to world time at construction; setVictimData, setDeathTimestamp
        // or a load may replace it.
        this.deathTimestamp = level.m_46467_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The default data uses type f_35821_, profession f_35585_ and level 1, until m_34375_ or
        // a load replaces it.
        this.f_19804_.m_135372_(DATA_VILLAGER_DATA, new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1));
        this.f_19804_.m_135372_(DATA_BABY, false);
        this.f_19804_.m_135372_(DATA_CORPSE_DOWN, false);
    }

    public @NotNull VillagerData m_7141_() {
        return this.f_19804_.m_135370_(DATA_VILLAGER_DATA);
    }

    public void m_34375_(@NotNull VillagerData villagerData) {
        this.f_19804_.m_135381_(DATA_VILLAGER_DATA, villagerData);
    }

    @Override
    public boolean m_6162_() {
        return this.f_19804_.m_135370_(DATA_BABY);
    }

    public void setBaby(boolean baby) {
        this.f_19804_.m_135381_(DATA_BABY, baby);
    }

    /**
     * Sets the name and death time together, which also restarts the despawn-after-death clock
     * from the given time.
     */
    public void setVictimData(String name, long timestamp) {
        this.victimName = name;
        this.deathTimestamp = timestamp;
    }

    public String getVictimName() {
        return victimName;
    }

    public void setDeathTimestamp(long time) {
        this.deathTimestamp = time;
    }

    public long getDeathTimestamp() {
        return deathTimestamp;
    }

    public void markInteracted(long time) {
        // Only the first call sticks, so the interaction despawn clock is never moved later.
        if (interactedTimestamp == -1) interactedTimestamp = time;
    }

    public long getInteractedTimestamp() {
        return interactedTimestamp;
    }

    public boolean isCorpseDown() {
        return this.f_19804_.m_135370_(DATA_CORPSE_DOWN);
    }

    public void setCorpseDown(boolean down) {
        this.f_19804_.m_135381_(DATA_CORPSE_DOWN, down);
        // The pose is set only when the corpse goes down; clearing the flag leaves the pose as it
        // was.
        if (down) this.m_20124_(Pose.USING_TONGUE);
    }

    @Override
    public boolean m_217003_(Pose pose) {
        // Allows USING_TONGUE whenever the corpse is down. Other poses, and this one while the
        // corpse is up, fall through to the superclass.
        if (pose == Pose.USING_TONGUE && isCorpseDown()) return true;
        return super.m_217003_(pose);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;

        long now = this.m_9236_().m_46467_();

        // Same limits as the player corpse, 24000 per configured day: 2 days gives 48000 after the
        // death time. Returning early skips settlement and blood on the removal update.
        if (CommonConfig.CORPSES_DESPAWN.get() && now - this.deathTimestamp > CommonConfig.CORPSE_DESPAWN_DAYS.get() * 24000L) {
            this.m_146870_();
            return;
        }

        if (CommonConfig.CORPSES_DESPAWN.get() && this.interactedTimestamp != -1 && (now - this.interactedTimestamp) > 24000L * CommonConfig.CORPSE_DESPAWN_DAYS_AFTER_INTERACTION.get()) {
            this.m_146870_();
            return;
        }

        // Called on every server update that passes the despawn checks, so a corpse is not settled
        // on the update that removes it.
        CorpseSettlement.settle(this);

        if (bloodSplashesRemaining > 0) {
            bloodParticleTimer--;
            // The <= test lets the starting value 0 fire the first splash immediately.
            if (bloodParticleTimer <= 0) {
                bloodParticleTimer = 16;
                bloodSplashesRemaining--;
                spawnBloodSplash();

                if (this.f_19796_.m_188499_()) {
                    this.m_5496_(SoundEvents.f_12388_, 0.35F, 0.7F + this.f_19796_.m_188501_() * 0.3F);
                } else {
                    this.m_5496_(SoundEvents.f_215708_, 0.35F, 0.8F + this.f_19796_.m_188501_() * 0.2F);
                }
            }
        }

        // The pre-decrement means the corpse goes down on its 60th update while up; once it is
        // down the counter stops.
        if (!this.isCorpseDown() && --tillCorpseDown <= 0) {
            this.setCorpseDown(true);
        }
    }

    private void spawnBloodSplash() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            double x = this.m_20185_();
            // Splashes start 1.4 above the corpse position, with 20 particles each.
            double y = this.m_20186_() + 1.4;
            double z = this.m_20189_();

            for (int i = 0; i < 20; i++) {
                double vx = (this.f_19796_.m_188500_() - 0.5D) * 0.4D;
                double vy = 0.1D + this.f_19796_.m_188500_() * 0.3D;
                double vz = (this.f_19796_.m_188500_() - 0.5D) * 0.4D;
                // Count 0 with speed 1.0 makes the offsets act as velocity, sending blood mostly
                // upward.
                serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), x, y, z, 0, vx, vy, vz, 1.0D);
            }
        }
    }

    /**
     * No equipment is kept: the list is empty, every slot reads as ItemStack.f_41583_, and m_8061_
     * drops whatever it is given.
     */
    public @NotNull Iterable<ItemStack> m_6168_() {
        return List.of();
    }

    public @NotNull ItemStack m_6844_(@NotNull EquipmentSlot slot) {
        return ItemStack.f_41583_;
    }

    public void m_8061_(@NotNull EquipmentSlot slot, @NotNull ItemStack stack) {
    }

    public float m_6143_() {
        return 0F;
    }

    public @NotNull HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    protected void m_6138_() {
    }

    protected void m_7324_(@NotNull Entity entity) {
    }

    public void m_7334_(@NotNull Entity entity) {
    }

    public void m_7938_(Entity entity, int count) {
    }

    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    public boolean m_6097_() {
        return true;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    protected void m_6677_(DamageSource source) {
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);

        // If the codec cannot encode the data, an empty compound is stored instead, so the rest of
        // the save is still written.
        compound.m_128365_("VillagerData", VillagerData.f_35550_.encodeStart(NbtOps.f_128958_, this.m_7141_()).result().orElse(new CompoundTag()));
        compound.m_128379_("IsBaby", this.m_6162_());
        compound.m_128359_("VictimName", victimName);
        compound.m_128356_("DeathTimestamp", deathTimestamp);
        // -1 is stored as it is and read back as no interaction.
        compound.m_128356_("InteractedTimestamp", interactedTimestamp);
        compound.m_128405_("BloodSplashesRemaining", bloodSplashesRemaining);
        compound.m_128405_("TillCorpseDown", tillCorpseDown);
        compound.m_128379_("CorpseDown", isCorpseDown());
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);

        if (compound.m_128441_("VillagerData")) {
            // Data that is present but fails to parse leaves the current villager data unchanged,
            // because only a successful parse reaches m_34375_.
            VillagerData.f_35550_.parse(NbtOps.f_128958_, compound.m_128423_("VillagerData")).result().ifPresent(this::m_34375_);
        }
        if (compound.m_128441_("IsBaby")) this.setBaby(compound.m_128471_("IsBaby"));
        // Keys missing from the save keep their current values.
        if (compound.m_128441_("VictimName")) this.victimName = compound.m_128461_("VictimName");
        if (compound.m_128441_("DeathTimestamp")) this.deathTimestamp = compound.m_128454_("DeathTimestamp");
        if (compound.m_128441_("InteractedTimestamp")) this.interactedTimestamp = compound.m_128454_("InteractedTimestamp");
        if (compound.m_128441_("BloodSplashesRemaining")) this.bloodSplashesRemaining = compound.m_128451_("BloodSplashesRemaining");
        if (compound.m_128441_("TillCorpseDown")) this.tillCorpseDown = compound.m_128451_("TillCorpseDown");
        // A true flag sets USING_TONGUE again through setCorpseDown.
        if (compound.m_128441_("CorpseDown")) this.setCorpseDown(compound.m_128471_("CorpseDown"));
    }
}
