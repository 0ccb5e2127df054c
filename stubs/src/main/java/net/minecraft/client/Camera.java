// Stand-in for Minecraft 1.20.1: Camera, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The view point: the host puts it at the local player's eyes before a frame. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** Host side: moves the camera. */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
