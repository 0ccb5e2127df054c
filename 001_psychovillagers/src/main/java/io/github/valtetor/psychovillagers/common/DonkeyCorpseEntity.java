/*
 * A donkey corpse that shares the other corpse types' timed behaviour. On each server-side m_8119_
 * call it first checks the ground and discards itself if that check fails. It then advances a
 * splash timer that fires 15 blood bursts with sound, 16 calls apart, and a 60-call countdown
 * ending in Pose.USING_TONGUE, before handing over to super.m_8119_. m_7380_ saves these counters,
 * the down flag and both timestamps. m_7378_ reloads them and reapplies the pose for a corpse that
 * was already down.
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
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * CorpseEvent checks the IAnimalCorpse marker, so this corpse's own death never spawns another
 * one.
 */
public class DonkeyCorpseEntity extends Donkey implements IAnimalCorpse {

    /**
     * Initialised from level.m_46467_() at construction. setDeathTimestamp and stored tags can
     * change it.
     */
    private long deathTimestamp;
    /**
     * Holds -1 until markInteracted first records a value. It is saved as-is, so -1 also survives
     * a reload.
     */
    private long interactedTimestamp = -1;

    private int bloodSplashesRemaining = 15;
    /**
     * The initial 0 makes the first burst fire on the first call. Burst 15 lands on call 1 + 14 ×
     * 16 = 225.
     */
    private int bloodParticleTimer = 0;
    /**
     * Decremented once per server-side call while the corpse is not down. It reaches 0 on call 60.
     */
    private int tillCorpseDown = 60;
    public boolean corpseDown = false;

    public DonkeyCorpseEntity(EntityType<DonkeyCorpseEntity> type, Level level) {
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
     * Same starting values as the field initializers. Calling it later restarts the effects but
     * does not change the current pose.
     */
    public void initializeCorpse() {
        this.bloodSplashesRemaining = 15;
        this.bloodParticleTimer = 0;
        this.tillCorpseDown = 60;
        corpseDown = false;
    }

    @Override
    public void m_8119_() {
        // With m_5776_ true, the corpse logic is skipped and only the inherited m_8119_ runs.
        if(!this.m_9236_().m_5776_()) {
            //not placed on solid ground
            if (this.m_9236_().m_46859_(this.m_20183_().m_7495_())) {

                this.m_142687_(Entity.RemovalReason.DISCARDED);
                // Returning skips super.m_8119_ for the call that discards the corpse.
                return;
            }
            if (this.bloodSplashesRemaining > 0) {
                this.bloodParticleTimer--;
                if (this.bloodParticleTimer <= 0) {
                    this.bloodParticleTimer = 16;
                    this.bloodSplashesRemaining--;

                    spawnBloodSplash();

                    // A random boolean picks one of two SoundEvents. Their last arguments are 0.7
                    // + 0.3·r and 0.8 + 0.2·r.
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
            // The burst starts 1.4 above the entity's y value.
            double y = this.m_20186_() + 1.4;
            double z = this.m_20189_();

            for (int i = 0; i < 20; i++) {
                // Horizontal spread is (r - 0.5) * 0.4, so r = 0.5 gives 0. The vertical value is
                // 0.1 + 0.3·r.
                double dx = (this.f_19796_.m_188500_() - 0.5) * 0.4;
                double dy = 0.1 + this.f_19796_.m_188500_() * 0.3;
                double dz = (this.f_19796_.m_188500_() - 0.5) * 0.4;

                // Twenty calls with a count of 1, so each particle has independent offsets.
                serverLevel.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                        x, y, z, 1, dx, dy, dz, 1.0
                );
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Keys here pair with the reads in m_7378_. The particle timer is left out and restarts at
        // 0.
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
        // Absent timestamp keys keep the constructor values, while the other fields are read
        // unconditionally.
        if (tag.m_128441_("DeathTimestamp")) this.deathTimestamp = tag.m_128454_("DeathTimestamp");
        if (tag.m_128441_("InteractedTimestamp")) this.interactedTimestamp = tag.m_128454_("InteractedTimestamp");
        this.bloodSplashesRemaining = tag.m_128451_("BloodSplashesRemaining");
        this.tillCorpseDown = tag.m_128451_("TillCorpseDown");
        corpseDown = tag.m_128471_("CorpseDown");
        // The countdown is skipped once corpseDown is true, so the pose has to be restored here.
        if(corpseDown) {
            this.m_20124_(Pose.USING_TONGUE);
        }
    }

    // corpses stay silent
    public void m_8032_() {}

    protected SoundEvent m_5592_() {
        // Returns null where the superclass would supply a SoundEvent.
        return null;
    }

    /**
     * Empty body: nothing runs for the DamageSource.
     */
    protected void m_6677_(DamageSource p_21493_) {}
}
