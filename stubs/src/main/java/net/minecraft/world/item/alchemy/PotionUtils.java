// Stand-in for Minecraft 1.20.1: PotionUtils, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.item.alchemy;

import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    /** Writes the potion id into the stack's "Potion" tag, as the game does. */
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_("Potion", potion.id());
        return stack;
    }
}
