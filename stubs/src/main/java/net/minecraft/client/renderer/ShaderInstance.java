// Stand-in for Minecraft 1.20.1: ShaderInstance, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer;

/** A shader known by name (no GPU program behind it). */
public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
