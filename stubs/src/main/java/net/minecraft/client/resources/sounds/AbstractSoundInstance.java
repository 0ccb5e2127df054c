// Stand-in for Minecraft 1.20.1: AbstractSoundInstance, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * The mod writes these fields under two names (volume and f_119573_ ...); both are kept, and the
 * readers below take whichever one was changed from its start value.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation f_119570_;
    protected final SoundSource f_119571_;
    protected final RandomSource f_235065_;
    /** volume */
    protected float f_119573_ = 1.0F;
    /** pitch */
    protected float f_119574_ = 1.0F;
    /** x, y, z */
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected boolean looping;
    protected int delay;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this(sound.m_11660_(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.f_119570_ = location;
        this.f_119571_ = source;
        this.f_235065_ = random;
    }

    @Override
    public ResourceLocation m_7904_() {
        return f_119570_;
    }

    @Override
    public SoundSource m_8070_() {
        return f_119571_;
    }

    @Override
    public boolean m_7775_() {
        return looping;
    }

    /** getVolume */
    public float m_7769_() {
        return volume != 1.0F ? volume : f_119573_;
    }

    /** getPitch */
    public float m_7783_() {
        return pitch != 1.0F ? pitch : f_119574_;
    }

    @Override
    public String toString() {
        return "SoundInstance[" + f_119570_ + "]";
    }
}
