/*
 * A cow corpse that repeats the shared corpse lifecycle. On server-side m_8119_ calls it plays 15
 * blood splashes 16 calls apart, switches to Pose.USING_TONGUE after 60 calls, and is discarded
 * when the ground check fails. When CommonConfig.CORPSES_DESPAWN is on, it is also discarded after
 * 3600 counted calls, and that check runs before all the others. m_7380_ and m_7378_ persist the
 * splash and pose countdowns, the corpseDown flag and both timestamps, but not the despawn
 * counter.
 */
package io.github.valtetor.psychovillagers.common;

import io.github.valtetor.psychovillagers.CommonConfig;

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
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * IAnimalCorpse marks this as a corpse, so CorpseEvent skips it when it dies.
 */
public class CowCorpseEntity extends Cow implements IAnimalCorpse {

    /**
     * Field initializers run before this body even though they are declared below it, so the
     * deathTimestamp set here is not overwritten.
     */
    public CowCorpseEntity(EntityType<CowCorpseEntity> type, Level level) {
        super(type, level);
        this.deathTimestamp = level.m_46467_();
        this.m_21557_(true);
        initializeCorpse();
    }

    @Override public void setDeathTimestamp(long ts) { this.deathTimestamp = ts; }
    @Override public long getDeathTimestamp() { return deathTimestamp; }
    /** Only the first interaction is recorded. */
    @Override public void markInteracted(long ts) { if (this.interactedTimestamp == -1) this.interactedTimestamp = ts; }

    private long deathTimestamp;
    private long interactedTimestamp = -1;

    private int bloodSplashesRemaining = 15;
    /**
     * Starting at 0 fires a splash on the first call. Then every 16 calls, finishing the 15th on
     * call 225.
     */
    private int bloodParticleTimer = 0;
    /**
     * Hits 0 on the 60th server-side call, when the pose changes.
     */
    private int tillCorpseDown = 60;
    public boolean corpseDown = false;

    /**
     * Mirrors the field initializers. Calling it again restarts the effects without reverting an
     * applied pose.
     */
    public void initializeCorpse() {
        this.bloodSplashesRemaining = 15;
        this.bloodParticleTimer = 0;
        this.tillCorpseDown = 60;
        corpseDown = false;
    }

    /**
     * Counts server-side calls only while CORPSES_DESPAWN is on. Turning the option off freezes
     * the count rather than resetting it. It is not saved, so a reload starts it again at 0.
     */
    private int timeToDespawn = 0;

    @Override
    public void m_8119_() {
        if(!this.m_9236_().m_5776_()) {
            if(CommonConfig.CORPSES_DESPAWN.get()) {
                timeToDespawn++;
                // On the 3600th counted call the corpse is removed before the ground check and
                // before super.m_8119_.
                if(timeToDespawn >= 3600) {
                    this.m_142687_(Entity.RemovalReason.DISCARDED);
                    return;
                }
            }
            //not placed on solid ground
            if (this.m_9236_().m_46859_(this.m_20183_().m_7495_())) {

                this.m_142687_(Entity.RemovalReason.DISCARDED);
                // This early return skips super.m_8119_ for the last call.
                return;
            }
            if (this.bloodSplashesRemaining > 0) {
                this.bloodParticleTimer--;
                if (this.bloodParticleTimer <= 0) {
                    this.bloodParticleTimer = 16;
                    this.bloodSplashesRemaining--;

                    spawnBloodSplash();

                    // A random boolean selects the SoundEvent. The last argument is 0.7 + 0.3·r in
                    // one case and 0.8 + 0.2·r in the other.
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
            // Particles are emitted 1.4 above the entity's y value.
            double y = this.m_20186_() + 1.4;
            double z = this.m_20189_();

            for (int i = 0; i < 20; i++) {
                // The horizontal offsets are (r - 0.5) * 0.4, centred on zero: r = 0.9 gives 0.16.
                // The vertical one keeps a 0.1 base.
                double dx = (this.f_19796_.m_188500_() - 0.5) * 0.4;
                double dy = 0.1 + this.f_19796_.m_188500_() * 0.3;
                double dz = (this.f_19796_.m_188500_() - 0.5) * 0.4;

                // Each of the twenty calls uses a count of 1, with its own random offsets.
                serverLevel.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                        x, y, z, 1, dx, dy, dz, 1.0
                );
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // These keys must match the ones m_7378_ reads. Neither timeToDespawn nor
        // bloodParticleTimer is written.
        tag.m_128356_("DeathTimestamp", deathTimestamp);
        tag.m_128356_("InteractedTimestamp", interactedTimestamp);
        tag.m_128405_("BloodSplashesRemaining", bloodSplashesRemaining);
        tag.m_128405_("TillCorpseDown", tillCorpseDown);
        tag.m_128379_("CorpseDown", corpseDown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Only the timestamp keys are checked for presence. Without them the constructor values
        // stay: the current m_46467_() and -1.
        if (tag.m_128441_("DeathTimestamp")) this.deathTimestamp = tag.m_128454_("DeathTimestamp");
        if (tag.m_128441_("InteractedTimestamp")) this.interactedTimestamp = tag.m_128454_("InteractedTimestamp");
        this.bloodSplashesRemaining = tag.m_128451_("BloodSplashesRemaining");
        this.tillCorpseDown = tag.m_128451_("TillCorpseDown");
        corpseDown = tag.m_128471_("CorpseDown");
        // Needed because a corpse restored as down never runs the countdown that sets the pose.
        if(corpseDown) {
            this.m_20124_(Pose.USING_TONGUE);
        }
    }

    // corpses stay silent
    public void m_8032_() {}

    protected SoundEvent m_5592_() {
        // Null replaces the inherited SoundEvent.
        return null;
    }

    /**
     * Empty, so no inherited behaviour runs for any DamageSource.
     */
    protected void m_6677_(DamageSource p_21493_) {}
}
