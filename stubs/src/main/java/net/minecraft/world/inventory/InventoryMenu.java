// Stand-in for Minecraft 1.20.1: InventoryMenu, the player's own inventory screen (plain host behaviour, not the real code).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    private final Inventory inventory;

    public InventoryMenu(Inventory inventory) {
        this.inventory = inventory;
    }

    /** Host side: the inventory this menu shows. */
    public Inventory inventory() { return inventory; }
}
