// Stand-in for Minecraft 1.20.1: AbstractTickableSoundInstance, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * A sound the sound manager ticks every client tick until it stops. The mod overrides the tick
 * both as tick() and as m_7788_(): the manager calls tick(), which runs m_7788_().
 */
public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        super(sound, source, random);
    }

    /** tick (called by the sound manager) */
    public void tick() {
        m_7788_();
    }

    /** tick */
    public void m_7788_() {
    }

    public boolean isStopped() {
        return stopped;
    }

    protected final void stop() {
        stopped = true;
        looping = false;
    }
}
