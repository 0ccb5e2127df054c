/*
 * A chicken corpse with the same lifecycle as the other corpse types: a 15-splash blood effect on
 * a 16-call interval, a pose change after 60 calls, and removal when the ground check fails. All
 * of this runs before super.m_8119_ on the server side only. Because this class inherits from
 * Chicken, it also pins the inherited f_28231_ counter at its maximum on every server-side call.
 * It also returns null from m_142606_. m_7380_ and m_7378_ persist the countdowns, the corpseDown
 * flag and both timestamps, and restore the pose for a corpse that was already down.
 */
package io.github.valtetor.psychovillagers.common;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * The IAnimalCorpse marker keeps CorpseEvent from turning this corpse's own death into another
 * corpse.
 */
public class ChickenCorpseEntity extends Chicken implements IAnimalCorpse {

    /**
     * Set from level.m_46467_() when constructed, and replaceable through setDeathTimestamp or a
     * stored tag.
     */
    private long deathTimestamp;
    /**
     * -1 stands for no interaction. Only the first markInteracted call with a different value
     * sticks.
     */
    private long interactedTimestamp = -1;

    private int bloodSplashesRemaining = 15;
    /**
     * 0 lets the first splash happen immediately. Each later splash waits 16 calls, so all 15 are
     * done by call 225.
     */
    private int bloodParticleTimer = 0;
    /**
     * Counts down once per server-side call. On the 60th call the pose switches and corpseDown is
     * set.
     */
    private int tillCorpseDown = 60;
    public boolean corpseDown = false;

    public ChickenCorpseEntity(EntityType<ChickenCorpseEntity> type, Level level) {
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
     * Same values as the field initializers. A later call restarts the blood and countdown but
     * does not undo a pose already applied.
     */
    public void initializeCorpse() {
        this.bloodSplashesRemaining = 15;
        this.bloodParticleTimer = 0;
        this.tillCorpseDown = 60;
        corpseDown = false;
    }

    @Override
    public void m_8119_() {
        // Everything corpse-specific needs m_5776_ to be false. Otherwise only the inherited
        // m_8119_ runs.
        if(!this.m_9236_().m_5776_()) {
            // Keep the inherited egg countdown from ever reaching zero.
            this.f_28231_ = Integer.MAX_VALUE;
            //not placed on solid ground
            if (this.m_9236_().m_46859_(this.m_20183_().m_7495_())) {
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                // Returning skips super.m_8119_ for this final call.
                return;
            }
            if (this.bloodSplashesRemaining > 0) {
                this.bloodParticleTimer--;
                if (this.bloodParticleTimer <= 0) {
                    this.bloodParticleTimer = 16;
                    this.bloodSplashesRemaining--;

                    spawnBloodSplash();

                    // A random boolean chooses the SoundEvent. The last argument is 0.7 + 0.3·r or
                    // 0.8 + 0.2·r respectively, with the same 0.35 before it.
                    if (this.f_19796_.m_188499_()) {
                        this.m_5496_(SoundEvents.f_12388_, 0.35f, 0.7f + this.f_19796_.m_188501_() * 0.3f);
                    } else {
                        this.m_5496_(SoundEvents.f_215708_, 0.35f, 0.8f + this.f_19796_.m_188501_() * 0.2f);
                    }
                }
            }

            if (!corpseDown) {
                tillCorpseDown--;
                if (tillCorpseDown <= 0) {
                    this.m_20124_(Pose.USING_TONGUE);
                    corpseDown = true;
                }
            }
        }

        super.m_8119_();
    }

    private void spawnBloodSplash() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            double x = this.m_20185_();
            // The burst originates 1.4 above the entity's y value.
            double y = this.m_20186_() + 1.4;
            double z = this.m_20189_();

            for (int i = 0; i < 20; i++) {
                // Each horizontal offset is (r - 0.5) * 0.4, so r = 0.25 gives -0.1. The vertical
                // one is 0.1 + 0.3·r, lifted by its 0.1 base.
                double dx = (this.f_19796_.m_188500_() - 0.5) * 0.4;
                double dy = 0.1 + this.f_19796_.m_188500_() * 0.3;
                double dz = (this.f_19796_.m_188500_() - 0.5) * 0.4;

                // Twenty separate calls with a count of 1, each with fresh random offsets.
                serverLevel.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                        x, y, z, 1, dx, dy, dz, 1.0
                );
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // The written keys mirror those read back in m_7378_. The particle timer is not persisted.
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
        // Missing timestamp keys leave the constructor values in place. The other three fields are
        // read without a presence check.
        if (tag.m_128441_("DeathTimestamp")) this.deathTimestamp = tag.m_128454_("DeathTimestamp");
        if (tag.m_128441_("InteractedTimestamp")) this.interactedTimestamp = tag.m_128454_("InteractedTimestamp");
        this.bloodSplashesRemaining = tag.m_128451_("BloodSplashesRemaining");
        this.tillCorpseDown = tag.m_128451_("TillCorpseDown");
        corpseDown = tag.m_128471_("CorpseDown");
        // Restored here because a downed corpse never reaches the countdown that would set the
        // pose.
        if(corpseDown) {
            this.m_20124_(Pose.USING_TONGUE);
        }
    }

    @Override
    public Chicken m_142606_(ServerLevel p_146743_, AgeableMob p_146744_) {
        // Returns null for any ServerLevel and AgeableMob instead of building a Chicken.
        return null;
    }

    // corpses stay silent
    public void m_8032_() {}

    protected SoundEvent m_5592_() {
        // Replaces the inherited SoundEvent with null.
        return null;
    }

    /**
     * Empty, so no inherited behaviour runs for the DamageSource.
     */
    protected void m_6677_(DamageSource p_21493_) {}
}
