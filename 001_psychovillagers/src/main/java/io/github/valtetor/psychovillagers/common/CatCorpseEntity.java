/*
 * A corpse that stays in place as a Cat subclass. On the server side of m_8119_ it discards itself
 * once the ground check fails, gives off 15 blood splashes with a sound, one every 16 calls, and
 * after 60 calls switches to Pose.USING_TONGUE. m_7380_ writes the countdown state and two
 * timestamps under fixed keys, and m_7378_ reads them back. If the corpse was already down,
 * m_7378_ also reapplies the pose.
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
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * Extending Cat lets super.m_8119_ run after the corpse logic. Implementing IAnimalCorpse is what
 * CorpseEvent checks so that a dying corpse spawns no further corpse.
 */
public class CatCorpseEntity extends Cat implements IAnimalCorpse {

    /**
     * Starts as level.m_46467_() in the constructor. setDeathTimestamp or a saved tag can replace
     * it.
     */
    private long deathTimestamp;
    /**
     * -1 means nothing recorded yet. markInteracted writes only while this holds -1, so a ts of -1
     * leaves it open. The value is saved even when -1, so the marker survives a reload.
     */
    private long interactedTimestamp = -1;

    private int bloodSplashesRemaining = 15;
    /**
     * Starting at 0 makes the first splash fire on the first server-side call. After that it
     * reloads to 16, so splash k fires on call 1 + 16(k - 1) and the fifteenth on call 225.
     */
    private int bloodParticleTimer = 0;
    /**
     * Reaches 0 on the 60th server-side call, which is when the pose changes.
     */
    private int tillCorpseDown = 60;
    /**
     * Public, and also restored from the tag. Once true, the countdown below stops being
     * decremented.
     */
    public boolean corpseDown = false;

    public CatCorpseEntity(EntityType<CatCorpseEntity> type, Level level) {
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
     * Repeats the field initializer values. Calling it later restarts the splashes and the
     * countdown but leaves whatever pose is already set.
     */
    public void initializeCorpse() {
        this.bloodSplashesRemaining = 15;
        this.bloodParticleTimer = 0;
        this.tillCorpseDown = 60;
        corpseDown = false;
    }

    @Override
    public void m_8119_() {
        // When m_5776_ is true, all corpse logic is skipped and only super.m_8119_ runs.
        if(!this.m_9236_().m_5776_()) {
            //not placed on solid ground
            if (this.m_9236_().m_46859_(this.m_20183_().m_7495_())) {
                // The early return also skips super.m_8119_ in the call that discards the corpse.
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }
            if (this.bloodSplashesRemaining > 0) {
                this.bloodParticleTimer--;
                if (this.bloodParticleTimer <= 0) {
                    this.bloodParticleTimer = 16;
                    this.bloodSplashesRemaining--;

                    spawnBloodSplash();

                    // A random boolean picks between two SoundEvents. Each adds a random term to
                    // its own base for the last argument: 0.7 plus up to 0.3 times the draw, or
                    // 0.8 plus up to 0.2 times it.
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
            // Particles start 1.4 above the entity's y value.
            double y = this.m_20186_() + 1.4;
            double z = this.m_20189_();

            for (int i = 0; i < 20; i++) {
                // The horizontal spreads are centred on zero: a draw of 0.75 gives (0.75 - 0.5) *
                // 0.4 = 0.1. The vertical value has a 0.1 base, so a draw of 0 still gives 0.1.
                double dx = (this.f_19796_.m_188500_() - 0.5) * 0.4;
                double dy = 0.1 + this.f_19796_.m_188500_() * 0.3;
                double dz = (this.f_19796_.m_188500_() - 0.5) * 0.4;

                // Sent twenty times with a count of 1 each, so every particle gets its own random
                // offsets.
                serverLevel.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                        x, y, z, 1, dx, dy, dz, 1.0
                );
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Keys here must match those read in m_7378_. bloodParticleTimer is not stored, so after a
        // reload the next splash fires on the first call.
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
        // Only the two timestamps are guarded by a presence check. Without those keys they keep
        // the constructor values: the current m_46467_() and -1.
        if (tag.m_128441_("DeathTimestamp")) this.deathTimestamp = tag.m_128454_("DeathTimestamp");
        if (tag.m_128441_("InteractedTimestamp")) this.interactedTimestamp = tag.m_128454_("InteractedTimestamp");
        this.bloodSplashesRemaining = tag.m_128451_("BloodSplashesRemaining");
        this.tillCorpseDown = tag.m_128451_("TillCorpseDown");
        corpseDown = tag.m_128471_("CorpseDown");
        // The pose is set here because the countdown never runs again once corpseDown is true.
        if(corpseDown) {
            this.m_20124_(Pose.USING_TONGUE);
        }
    }

    // corpses stay silent
    public void m_8032_() {}

    protected SoundEvent m_5592_() {
        // Returns null instead of the inherited SoundEvent.
        return null;
    }

    /**
     * The empty body means nothing runs for any DamageSource.
     */
    protected void m_6677_(DamageSource p_21493_) {}
}
