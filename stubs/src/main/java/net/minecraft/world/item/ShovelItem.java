// Stand-in for Minecraft 1.20.1: ShovelItem, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.item;

/** A shovel (a damageable tool). */
public class ShovelItem extends Item {
    public ShovelItem(Item.Properties properties) {
        super(properties);
    }
}
