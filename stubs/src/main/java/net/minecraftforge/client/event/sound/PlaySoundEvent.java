// Stand-in for Forge 47 for Minecraft 1.20.1: PlaySoundEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Posted before a sound plays; setting the sound replaces it, null drops it. */
public class PlaySoundEvent extends net.minecraftforge.eventbus.api.Event {
    private final SoundInstance originalSound;
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.originalSound = sound;
        this.sound = sound;
    }

    public SoundInstance getOriginalSound() {
        return originalSound;
    }

    public SoundInstance getSound() {
        return sound;
    }

    public void setSound(SoundInstance newSound) {
        this.sound = newSound;
    }
}
