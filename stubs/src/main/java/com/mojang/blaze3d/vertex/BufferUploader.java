// Stand-in for Minecraft 1.20.1: BufferUploader, only what the mod calls (plain host behaviour, not the real code).
package com.mojang.blaze3d.vertex;

/** Keeps the last buffer "drawn" (there is no GPU) and how many draws were made. */
public class BufferUploader {
    private static BufferBuilder.RenderedBuffer lastDrawn;
    private static int drawCount;

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        lastDrawn = buffer;
        drawCount++;
    }

    /** Host side: the last buffer drawn, or null. */
    public static BufferBuilder.RenderedBuffer lastDrawn() {
        return lastDrawn;
    }

    /** Host side: number of draws so far. */
    public static int drawCount() {
        return drawCount;
    }
}
