// Stand-in for Minecraft 1.20.1: SoundManager, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Plays nothing aloud: a played sound posts PlaySoundEvent (a listener may replace or drop it),
 * then prints "[sound] id" and counts as playing. Tickable sounds are ticked every client tick
 * until they stop; looping sounds play until stopped; other sounds end after one second
 * (20 client ticks), as the stand-in has no sound lengths.
 */
public class SoundManager {
    private static final int PLAIN_SOUND_TICKS = 20;

    private final Map<SoundInstance, Integer> playing = new IdentityHashMap<>();
    private final List<String> played = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance toPlay = event.getSound();
        if (toPlay == null || !toPlay.m_7767_()) {
            return;
        }
        if (toPlay instanceof AbstractTickableSoundInstance tickable && tickable.isStopped()) {
            return;
        }
        String id = toPlay.m_7904_().toString();
        played.add(id);
        System.out.println("[sound] " + id);
        playing.put(toPlay, 0);
    }

    public void play(SoundInstance sound) {
        m_120367_(sound);
    }

    /** stop(sound) */
    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
    }

    public void stop(SoundInstance sound) {
        m_120399_(sound);
    }

    /** isActive */
    public boolean m_120403_(SoundInstance sound) {
        return playing.containsKey(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return m_120403_(sound);
    }

    /** getSoundEvent: the sound's events when the id is a registered sound, else null. */
    public WeighedSoundEvents m_120384_(ResourceLocation location) {
        return ForgeRegistries.SOUND_EVENTS.getValue(location) != null ? new WeighedSoundEvents(location) : null;
    }

    /** tick: ticks the tickable sounds, drops stopped and finished ones. */
    public void m_120389_(boolean paused) {
        for (SoundInstance sound : List.copyOf(playing.keySet())) {
            if (!playing.containsKey(sound)) {
                continue;
            }
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    playing.remove(sound);
                    continue;
                }
            }
            int age = playing.getOrDefault(sound, 0) + 1;
            if (!sound.m_7775_() && age >= PLAIN_SOUND_TICKS) {
                playing.remove(sound);
            } else if (playing.containsKey(sound)) {
                playing.put(sound, age);
            }
        }
    }

    /** stop: stops every sound. */
    public void m_120407_() {
        playing.clear();
    }

    /** Host side: the ids of the sounds playing now. */
    public List<String> playingIds() {
        List<String> ids = new ArrayList<>();
        for (SoundInstance sound : playing.keySet()) {
            ids.add(sound.m_7904_().toString());
        }
        Collections.sort(ids);
        return ids;
    }

    /** Host side: every sound id played so far, in order. */
    public List<String> playedIds() {
        return Collections.unmodifiableList(played);
    }
}
