// Stand-in for Minecraft 1.20.1: MusicManager, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** The background music player; the stand-in starts no music of its own, so only stops are kept. */
public class MusicManager {
    private final SoundManager soundManager;
    private SoundInstance currentMusic;
    private int stops;

    public MusicManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    /** stopPlaying */
    public void m_120186_() {
        if (currentMusic != null) {
            soundManager.m_120399_(currentMusic);
            currentMusic = null;
        }
        stops++;
    }

    public void stopPlaying() {
        m_120186_();
    }

    /** Host side: how many times the music was stopped. */
    public int stopCount() {
        return stops;
    }
}
