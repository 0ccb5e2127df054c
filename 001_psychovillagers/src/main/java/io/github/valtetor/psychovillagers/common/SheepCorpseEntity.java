/*
 * On the server side, every m_8119_ call advances two counters. The first plays 15 blood splashes
 * with sound, 16 calls apart. The second sets Pose.USING_TONGUE a single time, after 60 calls. A
 * true m_46859_ for the block below discards the corpse instead. m_7380_ and m_7378_ persist the
 * counters and timestamps, so the sequence picks up again after a reload.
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
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * A dead Sheep corpse entity.
 */
public class SheepCorpseEntity extends Sheep implements IAnimalCorpse {

    private long deathTimestamp;
    /**
     * The -1 value marks "never interacted"; markInteracted overwrites it only the first time.
     */
    private long interactedTimestamp = -1;

    private int bloodSplashesRemaining = 15;
    /**
     * This is not written by m_7380_, so it is 0 after loading and the first call splashes at
     * once.
     */
    private int bloodParticleTimer = 0;
    private int tillCorpseDown = 60;
    public boolean corpseDown = false;

    public SheepCorpseEntity(EntityType<SheepCorpseEntity> entityType, Level level) {
        super(entityType, level);
        // This is set from the level's m_46467_ at construction; m_7378_ replaces it if the tag
        // contains DeathTimestamp.
        this.deathTimestamp = level.m_46467_();
        this.m_21557_(true);
        initializeCorpse();
    }

    @Override public void setDeathTimestamp(long ts) { this.deathTimestamp = ts; }
    @Override public long getDeathTimestamp() { return deathTimestamp; }
    /** Only the first interaction is recorded. */
    @Override public void markInteracted(long ts) { if (this.interactedTimestamp == -1) this.interactedTimestamp = ts; }

    /**
     * Calling this again restarts both countdowns and clears corpseDown, but a pose that was
     * already set stays.
     */
    public void initializeCorpse() {
        bloodSplashesRemaining = 15;
        bloodParticleTimer = 0;
        tillCorpseDown = 60;
        corpseDown = false;
    }

    @Override
    public void m_8119_() {
        if (!m_9236_().m_5776_()) {
            // For the position m_20183_().m_7495_(), a true result discards the corpse and returns
            // before the counters or super.m_8119_ run.
            if (m_9236_().m_46859_(this.m_20183_().m_7495_())) {
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }

            if (bloodSplashesRemaining > 0) {
                bloodParticleTimer--;
                // Because the timer starts at 0, the first call hits -1 and splashes. Then every
                // 16th call splashes, so with 15 splashes the last falls on call 225 (1 + 14 ×
                // 16).
                if (bloodParticleTimer <= 0) {
                    bloodParticleTimer = 16;
                    bloodSplashesRemaining--;
                    spawnBloodSplash();

                    // A single m_188499_ draw selects between two SoundEvents constants, both at
                    // volume 0.35F.
                    if (this.f_19796_.m_188499_()) {
                        this.m_5496_(SoundEvents.f_12388_, 0.35F, 0.7F + this.f_19796_.m_188501_() * 0.3F);
                    } else {
                        this.m_5496_(SoundEvents.f_215708_, 0.35F, 0.8F + this.f_19796_.m_188501_() * 0.2F);
                    }
                }
            }

            if (!corpseDown) {
                tillCorpseDown--;
                if (tillCorpseDown <= 0) {
                    m_20124_(Pose.USING_TONGUE);
                    corpseDown = true;
                }
            }
        }
        super.m_8119_();
    }

    private void spawnBloodSplash() {
        Level level = m_9236_();
        if (level instanceof ServerLevel serverLevel) {
            double x = m_20185_();
            double y = m_20186_() + 1.4;
            double z = m_20189_();
            // The 20 m_8767_ calls each carry count 1 and a velocity from three fresh random
            // values, all from a point 1.4 above the entity's y.
            for (int i = 0; i < 20; i++) {
                double vx = (this.f_19796_.m_188500_() - 0.5) * 0.4;
                double vy = 0.1 + this.f_19796_.m_188500_() * 0.3;
                double vz = (this.f_19796_.m_188500_() - 0.5) * 0.4;
                serverLevel.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                        x, y, z, 1, vx, vy, vz, 1.0
                );
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128356_("DeathTimestamp", deathTimestamp);
        tag.m_128356_("InteractedTimestamp", interactedTimestamp);
        tag.m_128405_("BloodSplashesRemaining", bloodSplashesRemaining);
        tag.m_128405_("TillCorpseDown", tillCorpseDown);
        tag.m_128379_("CorpseDown", corpseDown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The timestamps change only when their keys are present; the counters below are read
        // regardless.
        if (tag.m_128441_("DeathTimestamp")) this.deathTimestamp = tag.m_128454_("DeathTimestamp");
        if (tag.m_128441_("InteractedTimestamp")) this.interactedTimestamp = tag.m_128454_("InteractedTimestamp");
        bloodSplashesRemaining = tag.m_128451_("BloodSplashesRemaining");
        tillCorpseDown = tag.m_128451_("TillCorpseDown");
        corpseDown = tag.m_128471_("CorpseDown");
        // Reapplying the pose keeps a corpse that was already down in that pose after a load.
        if (corpseDown) {
            m_20124_(Pose.USING_TONGUE);
        }
    }

    // the corpse stays silent
    @Override public void m_8032_() {}
    @Override protected SoundEvent m_5592_() { return null; }
    @Override protected void m_6677_(DamageSource source) {}
}
