// Stand-in for Minecraft 1.20.1: Potions, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.item.alchemy;

public class Potions {
    public static final Potion f_43581_ = new Potion("minecraft:healing");
}
