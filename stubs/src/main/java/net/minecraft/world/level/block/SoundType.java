// Stand-in for Minecraft 1.20.1: SoundType, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** A block's sound group: volume, pitch and the sounds named block.<group>.break|step|place|hit. */
public class SoundType {
    public static final SoundType f_56736_ = new SoundType("wood");
    public static final SoundType f_56739_ = new SoundType("gravel");
    public static final SoundType f_56740_ = new SoundType("grass");
    public static final SoundType f_56742_ = new SoundType("stone");
    public static final SoundType f_56743_ = new SoundType("metal");
    public static final SoundType f_56744_ = new SoundType("glass");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;

    public SoundType(String group) {
        this.volume = 1.0F;
        this.pitch = 1.0F;
        this.breakSound = event(group, "break");
        this.placeSound = event(group, "place");
        this.hitSound = event(group, "hit");
    }

    private static SoundEvent event(String group, String kind) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + group + "." + kind));
    }

    public float m_56773_() {
        return volume;
    }

    public float m_56774_() {
        return pitch;
    }

    /** Host side: the break sound (destroyBlock plays it). */
    public SoundEvent breakSound() {
        return breakSound;
    }

    /** Host side: the place sound. */
    public SoundEvent placeSound() {
        return placeSound;
    }

    public SoundEvent m_56778_() {
        return hitSound;
    }
}
