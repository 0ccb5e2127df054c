// Stand-in for Forge 47 for Minecraft 1.20.1: EntityItemPickupEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.HasResult;

/** Posted when a player touches an item entity; canceled: no pick-up; ALLOW: picked up even with the delay left. */
@Cancelable
@HasResult
public class EntityItemPickupEvent extends PlayerEvent {
    private final ItemEntity item;

    public EntityItemPickupEvent(Player player, ItemEntity item) {
        super(player);
        this.item = item;
    }

    public ItemEntity getItem() {
        return item;
    }
}
