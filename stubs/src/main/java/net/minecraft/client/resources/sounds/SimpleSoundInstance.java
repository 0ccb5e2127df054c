// Stand-in for Minecraft 1.20.1: SimpleSoundInstance, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, boolean relative) {
        super(sound, source, RandomSource.m_216327_());
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.relative = relative;
    }

    /** forUI(sound, pitch): a master-volume sound at the listener (volume 0.25). */
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 0.25F);
    }

    /** forUI(sound, pitch, volume) */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return forUI(sound, pitch, volume);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch, true);
    }
}
