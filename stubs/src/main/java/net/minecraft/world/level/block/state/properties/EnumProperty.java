// Stand-in for Minecraft 1.20.1: EnumProperty, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, T defaultValue) {
        super(name, defaultValue);
    }

    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> type) {
        return new EnumProperty<>(name, type.getEnumConstants()[0]);
    }
}
