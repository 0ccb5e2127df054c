// Stand-in for Minecraft 1.20.1: OverlayTexture, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** NO_OVERLAY: u 0 (no white flash), v 10 (no red tint). */
    public static final int f_118083_ = m_118093_(0, 10);

    /** pack(u, v) */
    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }

    /** u(whiteOverlayProgress) */
    public static int m_118088_(float progress) {
        return (int) (progress * 15.0F);
    }

    /** v(hurt): 3 shows the red hurt tint, 10 none. */
    public static int m_118096_(boolean hurt) {
        return hurt ? 3 : 10;
    }
}
