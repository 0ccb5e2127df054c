// Stand-in for Minecraft 1.20.1: DirectionProperty, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, Direction defaultValue) {
        super(name, defaultValue);
    }

    public static DirectionProperty m_156003_(String name, Direction defaultValue) {
        return new DirectionProperty(name, defaultValue);
    }
}
