// Stand-in for Forge 47 for Minecraft 1.20.1: EntityEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

public class EntityEvent extends net.minecraftforge.eventbus.api.Event {
    private final Entity entity;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
