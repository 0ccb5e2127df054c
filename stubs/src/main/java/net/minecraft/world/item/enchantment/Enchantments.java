// Stand-in for Minecraft 1.20.1: Enchantments, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.item.enchantment;

public class Enchantments {
    public static final Enchantment f_44977_ = new Enchantment("minecraft:sharpness");
}
