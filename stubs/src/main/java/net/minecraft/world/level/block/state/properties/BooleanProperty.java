// Stand-in for Minecraft 1.20.1: BooleanProperty, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) {
        super(name, false);
    }

    public static BooleanProperty m_61465_(String name) {
        return new BooleanProperty(name);
    }
}
