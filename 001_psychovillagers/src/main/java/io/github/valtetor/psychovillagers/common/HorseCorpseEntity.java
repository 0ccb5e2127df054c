/*
 * An inert horse body that records when it was created and when it was first touched, bleeds for a
 * while, then lies down, and is discarded if the check on the block below it succeeds. The
 * constructor stamps deathTimestamp from the level's m_46467_, calls m_21557_(true) and sets the
 * starting corpse state through initializeCorpse. On each m_8119_ call where m_5776_ is false, it
 * checks the block below first, then runs up to 15 blood splashes 16 calls apart, then sets the
 * USING_TONGUE pose after 60 calls, and only then runs the inherited m_8119_. Both timestamps and
 * the bleeding and pose counters are saved and restored, so a reloaded corpse picks up close to
 * where it stopped.
 */
package io.github.valtetor.psychovillagers.common;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * Corpse entity for horses
 */
public class HorseCorpseEntity extends Horse implements IAnimalCorpse {

    /**
     * Set to the level's m_46467_ value at construction; setDeathTimestamp or saved data can
     * replace it later.
     */
    private long deathTimestamp;
    /**
     * -1 means no interaction has been recorded yet.
     */
    private long interactedTimestamp = -1;

    // Track remaining blood splashes and particle timing
    private int bloodSplashesRemaining = 15;
    /**
     * Starts at 0, so the first bleeding call spawns a splash at once.
     */
    private int bloodParticleTimer = 0;
    /**
     * 20 * 3 = 60 calls before the body switches to the lying pose.
     */
    private int tillCorpseDown = 20 * 3;
    public boolean corpseDown = false;

    public HorseCorpseEntity(EntityType<HorseCorpseEntity> type, Level level) {
        super(type, level);
        this.deathTimestamp = level.m_46467_();
        this.m_21557_(true);
        initializeCorpse();
    }

    @Override public void setDeathTimestamp(long ts) { this.deathTimestamp = ts; }
    @Override public long getDeathTimestamp() { return deathTimestamp; }
    /** Only the first interaction is recorded. */
    @Override public void markInteracted(long ts) { if (this.interactedTimestamp == -1) this.interactedTimestamp = ts; }

    /**
     * Resets all four bleeding and lying-down values. It clears corpseDown but does not change the
     * current pose, so a body that has already lain down keeps its pose until the countdown sets
     * it again.
     */
    public void initializeCorpse() {
        // Reset blood particle system
        this.bloodSplashesRemaining = 15;
        this.bloodParticleTimer = 0;
        this.tillCorpseDown = 20 * 3;
        this.corpseDown = false;
    }

    @Override
    public void m_8119_() {
        // All corpse logic runs only when m_5776_ is false; the inherited m_8119_ at the end runs
        // either way.
        if (!this.m_9236_().m_5776_()) {
            // Remove once the block below is air
            if (this.m_9236_().m_46859_(m_20183_().m_7495_())) {
                this.m_142687_(Entity.RemovalReason.DISCARDED); // Remove entity completely
                return; // Skip rest of update
            }

            // Handle blood particles only while we have splashes remaining
            if (this.bloodSplashesRemaining > 0) {
                // Example: the timer goes from 0 to -1 on the first call and gives splash 1, then
                // one splash follows every 16 calls, so the 15th lands on call 225 and the count
                // stays at 0 after that.
                this.bloodParticleTimer--;

                // Spawn a blood splash when timer reaches zero
                if (this.bloodParticleTimer <= 0) {
                    this.bloodParticleTimer = 16; // Reset timer

                    // The count drops before the splash, so it always holds the number of splashes
                    // still to come.
                    this.bloodSplashesRemaining--;
                    spawnBloodSplash();

                    // Play one of two sounds at random
                    if (this.f_19796_.m_188499_()) {
                        // m_188499_ picks one of the two sounds. Both play at volume 0.35, with
                        // the pitch raised from a 0.7 or 0.8 base by m_188501_.
                        this.m_5496_(SoundEvents.f_12388_, 0.35F, 0.7F + this.f_19796_.m_188501_() * 0.3F);
                    } else {
                        this.m_5496_(SoundEvents.f_215708_, 0.35F, 0.8F + this.f_19796_.m_188501_() * 0.2F);
                    }
                }
            }

            if (!corpseDown) {
                // With the pre-decrement, the 60th call brings the count from 60 to 0. Setting
                // corpseDown then stops further counting.
                if (--tillCorpseDown <= 0) {
                    this.m_20124_(Pose.USING_TONGUE);
                    this.corpseDown = true;
                }
            }
        }


        // Skipped only when the entity was discarded above.
        super.m_8119_();
    }

    /**
     * Spawns a blood splash particle effect
     */
    private void spawnBloodSplash() {
        Level level = this.m_9236_();
        // Only a ServerLevel sends the 20 particles, all from one point 1.4 above m_20186_, each
        // with its own random velocity.
        if (level instanceof ServerLevel serverLevel) {
            double x = this.m_20185_();
            double y = this.m_20186_() + 1.4; // Chest height
            double z = this.m_20189_();

            // Blood splash effect - evenly distributed particles
            for (int i = 0; i < 20; i++) {
                // Random velocity
                double vx = (this.f_19796_.m_188500_() - 0.5) * 0.4;
                double vy = 0.1 + this.f_19796_.m_188500_() * 0.3; // Upward velocity
                double vz = (this.f_19796_.m_188500_() - 0.5) * 0.4;

                // Use blood particle (red block particles)
                serverLevel.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                        x, y, z,
                        1,
                        vx, vy, vz,
                        1.0
                );
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // bloodParticleTimer is not written, so after a load it starts at its default of 0 and the
        // next remaining splash comes on the first call.
        compound.m_128356_("DeathTimestamp", deathTimestamp);
        compound.m_128356_("InteractedTimestamp", interactedTimestamp);
        compound.m_128405_("BloodSplashesRemaining", bloodSplashesRemaining);
        compound.m_128405_("TillCorpseDown", tillCorpseDown);
        compound.m_128379_("CorpseDown", corpseDown);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // The timestamps keep their constructor values when their keys are absent, while the
        // counters and corpseDown are read without that check.
        if (compound.m_128441_("DeathTimestamp")) this.deathTimestamp = compound.m_128454_("DeathTimestamp");
        if (compound.m_128441_("InteractedTimestamp")) this.interactedTimestamp = compound.m_128454_("InteractedTimestamp");
        this.bloodSplashesRemaining = compound.m_128451_("BloodSplashesRemaining");
        this.tillCorpseDown = compound.m_128451_("TillCorpseDown");
        this.corpseDown = compound.m_128471_("CorpseDown");

        // Ensure corpse is prone if it was saved that way
        if (this.corpseDown) {
            this.m_20124_(Pose.USING_TONGUE);
        }


    }

    @Override
    public void m_8032_() {
        // No ambient sound
    }

    @Override
    protected SoundEvent m_5592_() {
        return null; // No death sound
    }

    @Override
    protected void m_6677_(DamageSource damageSource) {
        // No hurt sound
    }
}
