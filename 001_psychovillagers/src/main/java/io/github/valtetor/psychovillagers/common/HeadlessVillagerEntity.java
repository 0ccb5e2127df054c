/*
 * A villager subclass with an empty m_8099_ that either stands as a waiting body or, in corpse
 * mode, lies on the ground and bleeds. m_8119_ drives all of it. Outside corpse mode it runs a
 * 1200-call removal countdown while waitingForDoorOpen is set, polls the NeedsRemoval persistent
 * flag every 10 calls and filters goals once. In corpse mode it discards the entity when the check
 * on the block below succeeds, and it switches to the USING_TONGUE pose after 60 calls. After the
 * inherited m_8119_ it emits up to 15 blood splashes, 16 calls apart. Only the corpse flag is
 * saved, so a reloaded corpse lies down at once and never bleeds again.
 */
package io.github.valtetor.psychovillagers.common;

import com.mojang.serialization.Dynamic;

import io.github.valtetor.psychovillagers.CommonConfig;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.NotNull;

public class HeadlessVillagerEntity extends Villager {
    /**
     * Starts true. While it stays true outside corpse mode, the removal countdown runs and no
     * blood is spawned; setCorpseMode clears it.
     */
    public boolean waitingForDoorOpen = true;
    public boolean isVisible = true;

    public HeadlessVillagerEntity(EntityType<? extends Villager> entityType, Level level) {
        super(entityType, level);
        this.f_19811_ = true;
    }


    @Override
    protected void m_8099_() {
        // No goals - headless
    }

    /**
     * Set only from saved data. When true it blocks every blood splash and makes the corpse lie
     * down on its first m_8119_ call instead of after 60.
     */
    private boolean loadedCorpse = false;

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // Only corpse mode is written. Splash counters and timers are not saved, so they restart
        // from their field defaults after a load.
        compound.m_128379_("IsCorpse", corpseMode);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        setCorpseMode(compound.m_128471_("IsCorpse"));
        // This is read after setCorpseMode, so that call's reset of the splash count to 15 has no
        // visible effect, because loadedCorpse then blocks bleeding.
        this.loadedCorpse = compound.m_128471_("IsCorpse");
    }

    /**
     * Counts calls from 0 up to 10, so NeedsRemoval is checked once every 10 calls rather than on
     * every call.
     */
    private long checkRemoval = 0;
    private boolean defaultGoalsRemoved = false;
    /**
     * 20 * 60 = 1200 calls of waiting before the villager is discarded. It only decreases while
     * waitingForDoorOpen is true.
     */
    private long tillRemovalDoorNotOpened = 20 * 60L;

    /**
     * This override and the three that follow pass straight through to Villager and change
     * nothing.
     */
    @Override
    public void m_35483_(net.minecraft.server.level.ServerLevel serverLevel) {
        super.m_35483_(serverLevel);
    }

    @NotNull
    @Override
    protected Brain<?> m_8075_(@NotNull Dynamic<?> pDynamic) {
        return super.m_8075_(pDynamic);
    }

    @Override
    protected Brain.@NotNull Provider<Villager> m_5490_() {
        return super.m_5490_();
    }

    @Override
    public @NotNull Brain<Villager> m_6274_() {
        return super.m_6274_();
    }

    // Track remaining blood splashes and particle timing
    private int bloodSplashesRemaining = 15;
    /**
     * Starts at 0, so the first call that qualifies for bleeding spawns a splash immediately.
     */
    private int bloodParticleTimer = 0;
    private boolean corpseMode = false;

    /**
     * Called from m_7378_ and open to outside callers. Turning corpse mode off only changes the
     * flag and leaves waitingForDoorOpen and the counters as they were.
     */
    public void setCorpseMode(boolean corpseMode) {
        this.corpseMode = corpseMode;
        // When corpse mode is enabled, ensure blood particles are actively spawning
        if (corpseMode) {
            // Stop waiting for the door right away
            waitingForDoorOpen = false;

            // Reset blood particle system
            bloodSplashesRemaining = 15;
            bloodParticleTimer = 0;

            // Disable AI
            this.m_21557_(true);
        }
    }

    // Restarts bleeding for a spawned corpse
    public void setBleedingStateForCorpse() {
        // Reset blood particle system
        this.bloodSplashesRemaining = 15;
        // Unlike setCorpseMode, this leaves corpseMode, waitingForDoorOpen and loadedCorpse
        // untouched, so splashes appear only if those flags already allow them.
        this.bloodParticleTimer = 0;
    }

    /**
     * 20 * 3 = 60. With the pre-decrement in m_8119_, the 60th corpse-mode call brings it to 0 and
     * the body lies down.
     */
    private int tillCorpseDown = 20 * 3;
    public boolean corpseDown = false;

    @Override
    public void m_8119_() {
        // Everything in this block is skipped while m_183595_() holds; the inherited m_8119_ below
        // still runs.
        if (!m_183595_()) {
            // A corpse is discarded as soon as this check on the block under it succeeds. The
            // return skips both the inherited m_8119_ and the blood step.
            if (this.corpseMode && m_9236_().m_46859_(m_20183_().m_7495_())) {
                m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }

            // Existing check for non-corpse mode
            if (!this.corpseMode) {
                if (waitingForDoorOpen) {
                    tillRemovalDoorNotOpened -= 1L;
                    // Example: starting from 1200, the 1200th decrement reaches 0 and the entity
                    // is discarded.
                    if (tillRemovalDoorNotOpened <= 0) {
                        m_142687_(Entity.RemovalReason.DISCARDED);
                        return;
                    }
                }
                checkRemoval += 1L;
                if (checkRemoval >= 10L) {
                    checkRemoval = 0L;
                    // Both m_128441_ and m_128471_ must report true for the NeedsRemoval entry in
                    // persistent data before the entity is discarded.
                    if (getPersistentData().m_128441_("NeedsRemoval") && (!this.corpseMode || CommonConfig.CORPSES_DESPAWN.get()) && getPersistentData().m_128471_("NeedsRemoval")) {
                        m_142687_(Entity.RemovalReason.DISCARDED);
                        return;
                    }
                }

                // Both memory types are passed to m_21936_ on every call, not just once, so
                // anything that sets them again between calls is undone.
                m_6274_().m_21936_(MemoryModuleType.f_26359_);
                m_6274_().m_21936_(MemoryModuleType.f_26380_);

                // The flag limits goal filtering to the first non-corpse call. The predicate
                // matches every goal that is not a MoveToPositionAndLayDownGoal.
                if (!defaultGoalsRemoved) {
                    this.f_21345_.m_262460_(goal -> !(goal instanceof MoveToPositionAndLayDownGoal));
                    defaultGoalsRemoved = true;
                }
            } else if (!corpseDown) {
                // The pre-decrement runs before the || check, so tillCorpseDown still drops by one
                // on the call where loadedCorpse ends the countdown early.
                if (--tillCorpseDown <= 0 || loadedCorpse) {
                    this.m_20124_(Pose.USING_TONGUE);
                    m_21557_(true);
                    this.corpseDown = true;
                }
            }
        }

        super.m_8119_();

        // Handle blood particles
        // Only process blood splashes if we haven't loaded from NBT
        if (!m_183595_() && (!waitingForDoorOpen || corpseMode) && !loadedCorpse && bloodSplashesRemaining > 0) {
            // Bleeding needs the door wait to be over or corpse mode to be on, no load from saved
            // data, and splashes left. Example: the timer goes from 0 to -1 on the first call and
            // gives splash 1; after that comes one splash per 16 calls, so splash 15 lands on call
            // 1 + 14 * 16 = 225.
            bloodParticleTimer--;

            // Spawn a blood splash when timer reaches zero
            if (bloodParticleTimer <= 0) {
                this.bloodParticleTimer = 16; // Reset timer

                this.bloodSplashesRemaining--;
                // The count drops before the splash, so the 15th splash leaves it at 0 and this
                // block stops running.
                spawnBloodSplash();

                // Play one of two sounds at random
                if (this.f_19796_.m_188499_()) {
                    // m_188499_ picks one of the two sounds. Both play at volume 0.35, with the
                    // pitch raised from a 0.7 or 0.8 base by a random factor.
                    this.m_5496_(SoundEvents.f_12388_, 0.35F, 0.7F + this.f_19796_.m_188501_() * 0.3F);
                } else {
                    this.m_5496_(SoundEvents.f_215708_, 0.35F, 0.8F + this.f_19796_.m_188501_() * 0.2F);
                }
            }
        }
    }


    /**
     * Does nothing unless the level is a ServerLevel. Otherwise it sends 20 single particles from
     * 1.4 above m_20186_, each with its own random velocity.
     */
    private void spawnBloodSplash() {
        Level level = m_9236_();
        if (level instanceof ServerLevel serverLevel) {
            double x = m_20185_();
            double y = m_20186_() + 1.4; // Chest height
            double z = m_20189_();

            // Blood splash effect - evenly distributed particles
            for (int i = 0; i < 20; i++) {

                // Subtracting 0.5 lets the horizontal components point either way, while vy keeps
                // a 0.1 floor so particles start upward.
                double vx = (this.f_19796_.m_188500_() - 0.5) * 0.4; // Horizontal spread
                double vy = 0.1 + this.f_19796_.m_188500_() * 0.3; // Upward velocity
                double vz = (this.f_19796_.m_188500_() - 0.5) * 0.4; // Horizontal spread

                // Use blood particle (red block particles) for better visibility
                serverLevel.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                        this.m_20185_(),
                        this.m_20186_() + 1.4,
                        this.m_20189_(),
                        1,
                        vx, vy, vz,
                        1.0
                );
            }
        }
    }

    @Override
    public boolean m_5803_() {
        // Always false, whatever the entity's state.
        return false;
    }

    /**
     * These empty bodies drop the inherited behaviour of m_35512_, m_35310_, m_8032_ and m_6677_
     * entirely.
     */
    @Override
    public void m_35512_() {}
    @Override
    public void m_35310_() {}

    @Override
    public void m_8032_() {}

    @Override
    protected SoundEvent m_5592_() {
        return null; // No death sound
    }

    @Override
    protected void m_6677_(DamageSource damageSource) {}

    @NotNull
    @Override
    public Component m_7755_() {
        // Built from one fixed key, so every headless villager shows the same name whatever the
        // inherited naming logic would give.
        return Component.m_237115_("entity.psycho_villagers.headless_villager");
    }



    /**
     * Read-only access to the flag that setCorpseMode and m_7378_ change.
     */
    public boolean isCorpseMode() {
        return corpseMode;
    }
}
