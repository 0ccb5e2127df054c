// Stand-in for Minecraft 1.20.1: Potion, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.item.alchemy;

/** A potion type, known by its id. */
public class Potion {
    private final String id;

    public Potion(String id) {
        this.id = id;
    }

    /** Host side: "minecraft:healing". */
    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
