// Stand-in for Minecraft 1.20.1: Enchantment, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.item.enchantment;

/** An enchantment, known by its id. */
public class Enchantment {
    private final String id;

    public Enchantment(String id) {
        this.id = id;
    }

    /** Host side: "minecraft:sharpness". */
    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
