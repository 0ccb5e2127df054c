/*
 * Defines a villager-based entity whose inherited AI is cut down whenever m_183595_ is false. On
 * the first such m_8119_ call it removes every goal except MoveToPositionAndLayDownGoal, and on
 * each such call it erases two brain memories. While waitingForDoorOpen stays true, a 1,200-call
 * countdown discards it, and every tenth call it is discarded if its persistent data sets
 * NeedsRemoval. After the door wait ends it plays 15 blood splashes. Loading a tag with IsCorpse
 * set arms a conversion that replaces it with a VillagerCorpseEntity carrying the stored victim
 * data.
 */
package io.github.valtetor.psychovillagers.entity;

import com.mojang.serialization.Dynamic;

import io.github.valtetor.psychovillagers.ModEntities;
import io.github.valtetor.psychovillagers.common.MoveToPositionAndLayDownGoal;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.NotNull;

public class HeadlessVillagerEntity extends Villager {
    public HeadlessVillagerEntity(EntityType<? extends Villager> entityType, Level level) {
        super(entityType, level);
        this.f_19811_ = true;
    }

    protected void m_8099_() {
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Conversion is armed only when this check is true, and each legacy value is copied only
        // if its key exists, otherwise the field defaults stay.
        if (tag.m_128471_("IsCorpse")) {
            this.legacyCorpseConversion = true;
            if (tag.m_128441_("VictimName"))          this.legacyVictimName          = tag.m_128461_("VictimName");
            if (tag.m_128441_("DeathTimestamp"))       this.legacyDeathTimestamp       = tag.m_128454_("DeathTimestamp");
            if (tag.m_128441_("InteractedTimestamp"))  this.legacyInteractedTimestamp  = tag.m_128454_("InteractedTimestamp");
        }
    }

    @Override
    public void m_35483_(ServerLevel serverLevel) {
        super.m_35483_(serverLevel);
    }

    @NotNull
    protected Brain<?> m_8075_(Dynamic<?> data) {
        return super.m_8075_(data);
    }

    protected Brain.@NotNull Provider<Villager> m_5490_() {
        return super.m_5490_();
    }

    @NotNull
    public Brain<Villager> m_6274_() {
        return super.m_6274_();
    }

    private int bloodSplashesRemaining = 15;
    private int bloodParticleTimer = 0;

    @Override
    public boolean m_5803_() {
        return false;
    }

    public void m_8119_() {
        // Everything in this block runs only while m_183595_ returns false, and the splashes after
        // super test the same condition.
        if (!m_183595_()) {
            // A converting entity hands off and returns before super.m_8119_, so no villager logic
            // runs in that call.
            if (this.legacyCorpseConversion) {
                this.convertLegacyCorpse();
                return;
            }

            if (this.waitingForDoorOpen) {
                // The counter is never reset here, so 1,200 calls spent waiting in total lead to
                // discard.
                tillRemovalDoorNotOpened--;
                if (tillRemovalDoorNotOpened <= 0) {
                    this.m_142687_(RemovalReason.DISCARDED);
                    return;
                }
            }

            // NeedsRemoval must be present and true, and it is checked only on every tenth call,
            // so it can take up to 10 calls to act.
            checkRemoval++;
            if (checkRemoval >= 10) {
                checkRemoval = 0;
                if (this.getPersistentData().m_128441_("NeedsRemoval") && this.getPersistentData().m_128471_("NeedsRemoval")) {
                    this.m_142687_(RemovalReason.DISCARDED);
                    return;
                }
            }

            // Both memories are erased on every call, so anything written to them lasts at most
            // until the next call.
            m_6274_().m_21936_(MemoryModuleType.f_26359_);
            m_6274_().m_21936_(MemoryModuleType.f_26380_);

            if (!defaultGoalsRemoved) {
                // Runs once per instance. The flag is not part of this class's tag handling, so
                // after a reload the removal runs again.
                f_21345_.m_262460_(goal -> !(goal instanceof MoveToPositionAndLayDownGoal));
                defaultGoalsRemoved = true;
            }
        }

        super.m_8119_();

        // Splashes wait until waitingForDoorOpen is false, then follow the same timing: the first
        // on the first eligible call, then one every 16 calls until 15 have played.
        if (!m_183595_() && !this.waitingForDoorOpen && bloodSplashesRemaining > 0) {
            bloodParticleTimer--;
            if (bloodParticleTimer <= 0) {
                bloodParticleTimer = 16;
                bloodSplashesRemaining--;
                spawnBloodSplash();
                if (f_19796_.m_188499_()) {
                    m_5496_(SoundEvents.f_12388_, 0.35F, 0.7F + f_19796_.m_188501_() * 0.3F);
                } else {
                    m_5496_(SoundEvents.f_215708_, 0.35F, 0.8F + f_19796_.m_188501_() * 0.2F);
                }
            }
        }
    }

    private void convertLegacyCorpse() {
        // Without a ServerLevel no corpse is built, so the entity is only removed and its legacy
        // data is dropped.
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            m_146870_();
            return;
        }

        VillagerCorpseEntity corpse = new VillagerCorpseEntity(
                ModEntities.VILLAGER_CORPSE.get(), serverLevel);

        // Each setter on the corpse receives the matching getter value or field of this entity, so
        // these values carry over one to one.
        corpse.m_20359_(this);
        corpse.m_146922_(this.m_146908_());
        corpse.f_19859_ = this.f_19859_;
        corpse.m_146926_(this.m_146909_());
        corpse.f_19860_ = this.f_19860_;
        corpse.f_20883_ = this.f_20883_;
        corpse.f_20884_ = this.f_20884_;
        corpse.f_20885_ = this.f_20885_;
        corpse.f_20886_ = this.f_20886_;

        if (this.m_6162_()) corpse.setBaby(true);

        corpse.m_6593_(this.m_7770_());
        corpse.m_20340_(this.m_20151_());

        // A legacy death timestamp of 0 counts as missing and is replaced by the current m_46467_
        // value.
        corpse.setVictimData(this.legacyVictimName,
                this.legacyDeathTimestamp != 0L ? this.legacyDeathTimestamp : m_9236_().m_46467_());
        // -1 means no recorded interaction, so markInteracted receives only a real timestamp.
        if (this.legacyInteractedTimestamp != -1L)
            corpse.markInteracted(this.legacyInteractedTimestamp);

        // The purge despawn time is copied only when the stored value is above 0.
        long purgeDespawnAt = this.getPersistentData().m_128454_("pv_purge_corpse_despawn_at");
        if (purgeDespawnAt > 0L)
            corpse.getPersistentData().m_128356_("pv_purge_corpse_despawn_at", purgeDespawnAt);

        corpse.m_34375_(m_7141_());

        // The corpse is added to the level by a TickTask queued through m_7654_().m_6937_ rather
        // than inside this call, while this entity is removed straight after.
        serverLevel.m_7654_().m_6937_(new TickTask(1, () -> {
            serverLevel.m_7967_(corpse);
        }));
        this.m_146870_();
    }

    private long checkRemoval = 0;

    private void spawnBloodSplash() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;

        double cx = m_20185_();
        double cy = m_20186_() + 1.4;
        double cz = m_20189_();

        for (int i = 0; i < 20; i++) {
            double vx = (f_19796_.m_188500_() - 0.5) * 0.4;
            double vy = 0.10 + f_19796_.m_188500_() * 0.30;
            double vz = (f_19796_.m_188500_() - 0.5) * 0.4;

            serverLevel.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                    m_20185_(), m_20186_() + 1.4, m_20189_(), 0,
                    vx, vy, vz, 1.0
            );
        }
    }

    /**
     * Each of these three sound methods returns the same f_271165_ event whatever it is given.
     */
    @NotNull
    protected SoundEvent m_6068_(boolean p_28876_) {
        return SoundEvents.f_271165_;
    }

    @NotNull
    public SoundEvent m_7596_() {
        return SoundEvents.f_271165_;
    }

    @NotNull
    protected SoundEvent m_5592_() {
        return SoundEvents.f_271165_;
    }

    protected void m_6677_(DamageSource p_28885_) {
    }

    @NotNull
    public Component m_7755_() {
        return Component.m_237115_("entity.psycho_villagers.headless_villager");
    }

    /**
     * True from construction. While it stays true the removal countdown runs and blood splashes
     * are held back.
     */
    public boolean waitingForDoorOpen = true;
    public boolean isVisible = true;

    private boolean defaultGoalsRemoved = false;

    /**
     * 20 × 60 = 1,200 calls of waiting are allowed before the entity is discarded.
     */
    private long tillRemovalDoorNotOpened = 20 * 60;

    /**
     * Set only when an IsCorpse tag is loaded, and then the next eligible call converts and
     * removes this entity.
     */
    private boolean legacyCorpseConversion = false;
    private String legacyVictimName = "Unknown";
    /**
     * 0 stands for no stored time and is replaced with the current level time at conversion.
     */
    private long legacyDeathTimestamp = 0L;
    private long legacyInteractedTimestamp = -1L;

    public void m_7334_(Entity entity) {
    }

    protected void m_6138_() {
    }

    protected void m_7324_(Entity entity) {
    }
}
