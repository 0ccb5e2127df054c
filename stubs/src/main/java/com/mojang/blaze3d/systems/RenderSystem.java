// Stand-in for Minecraft 1.20.1: RenderSystem, only what the mod calls (plain host behaviour, not the real code).
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** Render state kept as plain fields; nothing is drawn. */
public class RenderSystem {
    private static boolean blend;
    private static boolean polygonOffset;
    private static float polygonFactor, polygonUnits;
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    private static ShaderInstance shader;

    /**
     * Only a flag is stored here; the game's RenderSystem also switches GL blending through
     * GlStateManager, and the other setters below likewise just store values.
     */
    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void enablePolygonOffset() {
        polygonOffset = true;
    }

    public static void disablePolygonOffset() {
        polygonOffset = false;
    }

    public static void polygonOffset(float factor, float units) {
        polygonFactor = factor;
        polygonUnits = units;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        shaderTextures[unit] = texture;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ResourceLocation getShaderTexture(int unit) {
        return shaderTextures[unit];
    }

    public static float[] getShaderColor() {
        return shaderColor.clone();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    /** Host side: blending on. */
    public static boolean isBlendEnabled() {
        return blend;
    }

    /** Host side: polygon offset on, with its factor and units. */
    public static boolean isPolygonOffsetEnabled() {
        return polygonOffset;
    }

    public static float[] polygonOffsetValues() {
        return new float[]{polygonFactor, polygonUnits};
    }
}
