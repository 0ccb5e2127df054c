// Stand-in for Forge 47 for Minecraft 1.20.1: Capability, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

/** A capability, known by the name of its interface; registered through RegisterCapabilitiesEvent. */
public class Capability<T> {
    private final String name;
    private boolean registered;

    Capability(String name) {
        this.name = name;
    }

    public boolean isRegistered() {
        return registered;
    }

    void setRegistered() {
        registered = true;
    }

    /** inst when toCheck is this capability, else empty. */
    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> inst) {
        return this == toCheck ? inst.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
