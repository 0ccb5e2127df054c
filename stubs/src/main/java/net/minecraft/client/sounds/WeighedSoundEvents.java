// Stand-in for Minecraft 1.20.1: WeighedSoundEvents, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.sounds;

import net.minecraft.resources.ResourceLocation;

/** The sounds known under one sound id (the stand-in has one entry per registered sound event). */
public class WeighedSoundEvents {
    private final ResourceLocation location;

    public WeighedSoundEvents(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "WeighedSoundEvents[" + location + "]";
    }
}
