/*
 * Keeps a NEUTRAL sound tied to a living entity: both constructors copy the entity's coordinates,
 * and each m_7788_ call either copies them again or, once m_213877_ reports true, zeroes f_119573_
 * instead; m_7767_ returns the negation of m_20067_.
 */
package io.github.valtetor.psychovillagers.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

public class EntityFollowSoundInstance extends AbstractTickableSoundInstance {

    private final LivingEntity entity;

    public EntityFollowSoundInstance(LivingEntity entity, SoundEvent sound, float volume, float pitch) {
        super(sound, SoundSource.NEUTRAL, RandomSource.m_216327_());
        this.entity = entity;
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.f_119575_ = entity.m_20185_();
        this.f_119576_ = entity.m_20186_();
        this.f_119577_ = entity.m_20189_();
    }

    /**
     * Sets f_119573_ to 1 and leaves f_119574_ at its inherited initial value, which setPitch can
     * change later.
     */
    public EntityFollowSoundInstance(LivingEntity entity, SoundEvent sound) {
        super(sound, SoundSource.NEUTRAL, RandomSource.m_216327_());
        this.entity = entity;
        this.f_119573_ = 1f;
        this.f_119575_ = entity.m_20185_();
        this.f_119576_ = entity.m_20186_();
        this.f_119577_ = entity.m_20189_();
    }

    @Override
    public boolean m_7767_() {
        return !entity.m_20067_();
    }

    @Override
    public void m_7788_() {
        // Once m_213877_ is true the position stops being copied, and f_119573_, the field the
        // first constructor fills from volume, drops to zero.
        if (entity.m_213877_()) {
            this.f_119573_ = 0f;
        } else {
            this.f_119575_ = entity.m_20185_();
            this.f_119576_ = entity.m_20186_();
            this.f_119577_ = entity.m_20189_();
        }
    }

    public void setPitch(float pitch) {
        this.f_119574_ = pitch;
    }
}
