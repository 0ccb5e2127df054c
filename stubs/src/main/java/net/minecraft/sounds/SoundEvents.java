// Stand-in for Minecraft 1.20.1: SoundEvents, only the constants the mod uses (plain host behaviour, not the real code).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11859_ = of("block.end_portal_frame.fill");
    public static final SoundEvent f_11993_ = of("block.gravel.break");
    public static final Holder.Reference<SoundEvent> f_12211_ = new Holder.Reference<>(of("block.note_block.bell"));
    public static final Holder.Reference<SoundEvent> f_12216_ = new Holder.Reference<>(of("block.note_block.pling"));
    public static final SoundEvent f_12346_ = of("item.shield.block");
    public static final SoundEvent f_12386_ = of("entity.slime.hurt");
    public static final SoundEvent f_12388_ = of("entity.slime.squish");
    public static final SoundEvent f_215708_ = of("block.mud.step");
    public static final SoundEvent f_12503_ = of("entity.villager.ambient");
    public static final SoundEvent f_12506_ = of("entity.villager.hurt");
    public static final SoundEvent f_12507_ = of("entity.villager.no");
    public static final SoundEvent f_12509_ = of("entity.villager.yes");
    public static final SoundEvent f_12599_ = of("entity.zombie.attack_wooden_door");
    public static final SoundEvent f_12600_ = of("entity.zombie.attack_iron_door");
    public static final SoundEvent f_12601_ = of("entity.zombie.break_wooden_door");
    /** EMPTY */
    public static final SoundEvent f_271165_ = of("intentionally_empty");

    /**
     * Makes an event that is never entered in a registry; the game's SoundEvents registers every
     * event, and its Holder.Reference constants come bound from that registration.
     */
    private static SoundEvent of(String path) {
        return SoundEvent.m_262824_(new ResourceLocation(path));
    }
}
