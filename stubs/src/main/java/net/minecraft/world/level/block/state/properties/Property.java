// Stand-in for Minecraft 1.20.1: Property, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block.state.properties;

/** A named block state property with the value a block starts with. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final T defaultValue;

    protected Property(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    /** Host side: the value a block's default state holds. */
    public T defaultValue() {
        return defaultValue;
    }

    /** Host side: the value written in a state's printed form. */
    public String valueName(Comparable<?> value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
