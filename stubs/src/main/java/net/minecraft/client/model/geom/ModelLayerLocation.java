// Stand-in for Minecraft 1.20.1: ModelLayerLocation, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
