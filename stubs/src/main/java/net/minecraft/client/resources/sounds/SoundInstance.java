// Stand-in for Minecraft 1.20.1: SoundInstance, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    /** getLocation */
    ResourceLocation m_7904_();

    /** getSource */
    SoundSource m_8070_();

    /** isLooping */
    boolean m_7775_();

    /** canPlaySound */
    default boolean m_7767_() {
        return true;
    }
}
