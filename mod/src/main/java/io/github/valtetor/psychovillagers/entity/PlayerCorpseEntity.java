/*
 * Defines a corpse entity left for a player, with synced health, owner identity and a fallen flag,
 * plus timers kept on the server. A new corpse starts upright and bleeds in 15 timed splashes,
 * each with a sound. After 60 server updates it switches to the down state and the SLEEPING pose.
 * Hits lower the clamped health, and the corpse is removed when health reaches zero. Config
 * options can also remove it a set number of days after death, or after the first recorded
 * interaction. Timers, owner and timestamps are written to the saved compound and read back, so a
 * reloaded corpse resumes where it stopped.
 */
package io.github.valtetor.psychovillagers.entity;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModEntities;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.Util;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class PlayerCorpseEntity extends LivingEntity {

    /**
     * Corpse health has its own synced entry, read and written only through getCorpseHealth and
     * setCorpseHealth, which keep it within 0 to MAX_HEALTH.
     */
    private static final EntityDataAccessor<Float> DATA_HEALTH =
            SynchedEntityData.m_135353_(PlayerCorpseEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Holds Util.f_137441_ as a no-owner sentinel until setOwner runs; getOwnerUUID turns that
     * sentinel into null.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID =
            SynchedEntityData.m_135353_(PlayerCorpseEntity.class, EntityDataSerializers.f_135041_);

    private static final EntityDataAccessor<String> DATA_OWNER_NAME =
            SynchedEntityData.m_135353_(PlayerCorpseEntity.class, EntityDataSerializers.f_135030_);

    private static final EntityDataAccessor<Boolean> DATA_CORPSE_DOWN =
            SynchedEntityData.m_135353_(PlayerCorpseEntity.class, EntityDataSerializers.f_135035_);

    private static final float MAX_HEALTH = 10F;

    /**
     * Splashes left to emit. Because bloodParticleTimer starts at 0, the first splash comes on the
     * first server update and the rest follow every 16, so the 15th lands on update 1 + 14 × 16 =
     * 225.
     */
    private int bloodSplashesRemaining = 15;
    private int bloodParticleTimer = 0;
    /**
     * Updates left before the corpse falls. It counts down only while the corpse is not down, so a
     * fresh corpse goes down on its 60th server update.
     */
    private int tillCorpseDown = 60;
    /**
     * World time of death; m_8119_ compares it against CORPSE_DESPAWN_DAYS.
     */
    private long deathTimestamp = 0;
    /**
     * -1 means no interaction yet, and the interaction despawn check is skipped while it stays -1.
     */
    private long interactedTimestamp = -1;

    /**
     * Every other constructor delegates here, so each corpse starts with its blood and fall-down
     * timers reset and its death time taken from the current world time.
     */
    public PlayerCorpseEntity(EntityType<? extends PlayerCorpseEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = false;
        this.m_20242_(false);
        this.deathTimestamp = level.m_46467_();
        initializeCorpse();
    }

    /**
     * Used when no player is given: the owner gets a fresh random UUID and the name of the first
     * player in the level, or a generated name when the level has none.
     */
    public PlayerCorpseEntity(Level level) {
        this(ModEntities.PLAYER_CORPSE.get(), level);
        setOwner(randomOwnerUuid(), randomOwnerName(level));
    }

    /**
     * Creates a corpse at the given player's position and rotation, owned by that player.
     */
    public PlayerCorpseEntity(Player player) {
        this(ModEntities.PLAYER_CORPSE.get(), player.m_9236_());
        // Position the corpse where the player is
        this.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        this.m_146922_(player.m_146908_());
        this.f_19859_ = player.f_19859_;
        this.m_146926_(player.m_146909_());
        this.f_19860_ = player.f_19860_;
        // Takes the death time again from the player's level, the same level whose time the
        // delegated constructor already stored.
        this.deathTimestamp = player.m_9236_().m_46467_();
        // The name is copied from the player's profile once and stored as a plain string.
        setOwner(player.m_20148_(), player.m_36316_().getName());
    }

    /**
     * Resets the blood, fall-down and death timestamp state of the corpse.
     */
    public void initializeCorpse() {
        bloodSplashesRemaining = 15;
        bloodParticleTimer = 0;
        tillCorpseDown = 60;
        // Passing false clears only the flag; setCorpseDown changes the pose only for true, so any
        // SLEEPING pose is left as it is.
        setCorpseDown(false);
        deathTimestamp = this.m_9236_().m_46467_();
    }

    private static String randomOwnerName(Level level) {
        // Example: with no players present this yields a name such as Player4821; the upper bound
        // of nextInt is exclusive, so the suffix runs from 0 to 99998.
        return level.m_6907_().stream().findFirst()
                .map(p -> p.m_36316_().getName())
                .orElse("Player" + ThreadLocalRandom.current().nextInt(0, 99999));
    }

    private static UUID randomOwnerUuid() {
        return UUID.randomUUID();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // m_8097_ runs during the superclass constructor, so these four defaults exist before any
        // constructor body calls setOwner or setCorpseDown.
        this.f_19804_.m_135372_(DATA_HEALTH, MAX_HEALTH);
        this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.of(Util.f_137441_));
        this.f_19804_.m_135372_(DATA_OWNER_NAME, "");
        this.f_19804_.m_135372_(DATA_CORPSE_DOWN, false);
    }

    // ==================== Data Setters/Getters ====================

    public float getCorpseHealth() {
        return this.f_19804_.m_135370_(DATA_HEALTH);
    }

    public void setCorpseHealth(float health) {
        // Clamps to the range 0 to MAX_HEALTH: 10 minus a hit of 4 stores 6, while a hit of 12
        // stores 0 rather than -2.
        this.f_19804_.m_135381_(DATA_HEALTH, Math.max(0, Math.min(health, MAX_HEALTH)));
    }

    public void setOwner(UUID uuid, String name) {
        this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(uuid));
        this.f_19804_.m_135381_(DATA_OWNER_NAME, name);
    }

    public UUID getOwnerUUID() {
        UUID uuid = this.f_19804_.m_135370_(DATA_OWNER_UUID).orElse(Util.f_137441_);
        // Returns null both for the sentinel default and for an empty Optional, so callers see a
        // single no-owner value.
        return uuid.equals(Util.f_137441_) ? null : uuid;
    }

    public String getOwnerName() {
        return this.f_19804_.m_135370_(DATA_OWNER_NAME);
    }

    public void setDeathTimestamp(long timestamp) {
        this.deathTimestamp = timestamp;
    }

    public long getDeathTimestamp() {
        return this.deathTimestamp;
    }

    @Override
    public EntityType<?> m_6095_() {
        return ModEntities.PLAYER_CORPSE.get();
    }

    public void markInteracted(long time) {
        // Keeps only the first interaction time, so later calls never push back the
        // post-interaction despawn clock.
        if (interactedTimestamp == -1) {
            interactedTimestamp = time;
        }
    }

    public long getInteractedTimestamp() {
        return this.interactedTimestamp;
    }

    public boolean isCorpseDown() {
        return this.f_19804_.m_135370_(DATA_CORPSE_DOWN);
    }

    public void setCorpseDown(boolean value) {
        this.f_19804_.m_135381_(DATA_CORPSE_DOWN, value);
        // Only the true case sets a pose; m_8119_ also sets SLEEPING again on every update while
        // the corpse is down.
        if (value) this.m_20124_(Pose.SLEEPING);
    }

    @Override
    public boolean m_217003_(Pose pose) {
        // Allows SLEEPING whenever the corpse is down. Other poses, and SLEEPING while the corpse
        // is up, fall through to the superclass.
        if (pose == Pose.SLEEPING && isCorpseDown()) {
            return true;
        }
        return super.m_217003_(pose);
    }

    // ==================== Ticking ====================

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only when m_5776_ is false, so the timers, despawn checks and
        // particle spawning happen on the server side.
        if (this.m_9236_().m_5776_()) return;

        long worldTime = this.m_9236_().m_46467_();

        // Example: with CORPSE_DESPAWN_DAYS at 3 the limit is 72000, so a corpse stamped at 1000
        // is removed once world time exceeds 73000. Returning at once skips the blood and pose
        // work on that update.
        if (CommonConfig.CORPSES_DESPAWN.get() && worldTime - this.deathTimestamp > CommonConfig.CORPSE_DESPAWN_DAYS.get() * 24000L) {
            m_146870_();
            return;
        }

        // Applies only after markInteracted has run. The two limits are independent, so whichever
        // is passed first removes the corpse.
        if (CommonConfig.CORPSES_DESPAWN.get() && this.interactedTimestamp != -1 && (worldTime - this.interactedTimestamp) > 24000L * CommonConfig.CORPSE_DESPAWN_DAYS_AFTER_INTERACTION.get()) {
            m_146870_();
            return;
        }

        if (bloodSplashesRemaining > 0) {
            bloodParticleTimer--;
            // The <= test also catches the starting value 0, which drops to -1 on the first pass.
            if (bloodParticleTimer <= 0) {
                bloodParticleTimer = 16;
                bloodSplashesRemaining--;
                spawnBloodSplash();
                // A coin flip picks one of two sounds, both at volume 0.35, with pitch from 0.7 to
                // 1.0 or from 0.8 to 1.0.
                if (this.f_19796_.m_188499_()) {
                    this.m_5496_(SoundEvents.f_12388_, 0.35F, 0.7F + this.f_19796_.m_188501_() * 0.3F);
                } else {
                    this.m_5496_(SoundEvents.f_215708_, 0.35F, 0.8F + this.f_19796_.m_188501_() * 0.2F);
                }
            }
        }

        if (!this.isCorpseDown()) {
            tillCorpseDown--;
            if (tillCorpseDown <= 0) this.setCorpseDown(true);
        }

        if (this.isCorpseDown()) {
            this.m_20124_(Pose.SLEEPING);
        }
    }

    private void spawnBloodSplash() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            double x = this.m_20185_();
            // Particles start 1.4 above the corpse position, and each splash sends 20 of them.
            double y = this.m_20186_() + 1.4D;
            double z = this.m_20189_();
            for (int i = 0; i < 20; i++) {
                double offsetX = (this.f_19796_.m_188500_() - 0.5D) * 0.4D;
                double offsetY = 0.1D + this.f_19796_.m_188500_() * 0.3D;
                double offsetZ = (this.f_19796_.m_188500_() - 0.5D) * 0.4D;
                // Count 0 with speed 1.0 makes each offset act as the particle's velocity rather
                // than a spread.
                serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), x, y, z, 0, offsetX, offsetY, offsetZ, 1.0D);
            }
        }
    }

    public float m_6143_() {
        return 0f;
    }

    public void m_7938_(Entity entity, int count) {
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    public boolean m_6097_() {
        return true;
    }

    public boolean m_6094_() {
        return false;
    }

    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // When f_46443_ is set, the hit is reported as taken and health is left unchanged; the
        // ServerLevel cast below is reached only when it is not set.
        if (this.m_9236_().f_46443_) return true;

        // Apply damage
        float newHealth = this.getCorpseHealth() - amount;
        // Removal is decided from the unclamped newHealth, so a hit that would go below zero still
        // triggers it after the stored value is clamped to 0.
        this.setCorpseHealth(newHealth);

        // Hurt sound
        float randomPitch = 0.8F + this.m_9236_().f_46441_.m_188501_() * 0.4F;
        this.m_5496_(SoundEvents.f_12386_, 1.0F, randomPitch);

        // Spawn blood particles
        for (int i = 0; i < 10; i++) {
            // Ten particles spawn at the corpse position itself, with each velocity component
            // between -0.2 and 0.2, unlike the upward splash from spawnBloodSplash.
            double xOffset = (this.m_9236_().f_46441_.m_188501_() - 0.5D) * 0.4D;
            double yOffset = (this.m_9236_().f_46441_.m_188501_() - 0.5D) * 0.4D;
            double zOffset = (this.m_9236_().f_46441_.m_188501_() - 0.5D) * 0.4D;
            ((ServerLevel) this.m_9236_()).m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, xOffset, yOffset, zOffset, 1.0D);
        }

        // Death handling
        if (newHealth <= 0) {
            this.m_146870_();
        }

        // Returns true for every hit, including zero or negative amounts; a negative amount raises
        // health, up to MAX_HEALTH.
        return true;
    }

    protected void m_6138_() {

    }

    protected SoundEvent m_5592_() {
        return null;
    }

    protected void m_7324_(Entity entity) {
    }

    public void m_7334_(Entity entity) {
    }

    protected void m_6677_(DamageSource source) {
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Each key is read only when present, so a save that lacks a key keeps the constructor
        // default for it; loaded health is clamped again by setCorpseHealth.
        if (compound.m_128425_("CorpseHealth", 5)) this.setCorpseHealth(compound.m_128457_("CorpseHealth"));
        // OwnerUUID is written only for a real owner, so a corpse saved without one keeps the
        // sentinel here.
        if (compound.m_128403_("OwnerUUID")) {
            UUID uuid = compound.m_128342_("OwnerUUID");
            String name = compound.m_128461_("OwnerName");
            this.setOwner(uuid, name);
        }
        if (compound.m_128441_("DeathTimestamp")) this.deathTimestamp = compound.m_128454_("DeathTimestamp");
        if (compound.m_128441_("InteractedTimestamp")) this.interactedTimestamp = compound.m_128454_("InteractedTimestamp");
        if (compound.m_128441_("BloodSplashesRemaining")) this.bloodSplashesRemaining = compound.m_128451_("BloodSplashesRemaining");
        if (compound.m_128441_("TillCorpseDown")) this.tillCorpseDown = compound.m_128451_("TillCorpseDown");
        // A true flag goes through setCorpseDown, which also sets the SLEEPING pose again.
        if (compound.m_128441_("CorpseDown")) this.setCorpseDown(compound.m_128471_("CorpseDown"));
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("CorpseHealth", this.getCorpseHealth());
        UUID uuid = this.getOwnerUUID();
        if (uuid != null) {
            compound.m_128362_("OwnerUUID", uuid);
            compound.m_128359_("OwnerName", this.getOwnerName());
        }
        compound.m_128356_("DeathTimestamp", this.deathTimestamp);
        // -1 is saved as it is, so a corpse with no recorded interaction is still treated that way
        // after reload.
        compound.m_128356_("InteractedTimestamp", this.interactedTimestamp);
        compound.m_128405_("BloodSplashesRemaining", this.bloodSplashesRemaining);
        compound.m_128405_("TillCorpseDown", this.tillCorpseDown);
        compound.m_128379_("CorpseDown", this.isCorpseDown());
    }

    /**
     * The corpse holds no equipment: the list is empty, every slot reads as ItemStack.f_41583_,
     * and m_8061_ drops whatever it is given.
     */
    public Iterable<ItemStack> m_6168_() {
        return List.of();
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return ItemStack.f_41583_;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    }
}
