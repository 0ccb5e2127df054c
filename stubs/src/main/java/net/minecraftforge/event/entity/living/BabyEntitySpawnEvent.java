// Stand-in for Forge 47 for Minecraft 1.20.1: BabyEntitySpawnEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted when two mobs breed, before the child is added; canceled: no child. */
@Cancelable
public class BabyEntitySpawnEvent extends net.minecraftforge.eventbus.api.Event {
    private final Mob parentA;
    private final Mob parentB;
    private AgeableMob child;

    public BabyEntitySpawnEvent(Mob parentA, Mob parentB, AgeableMob proposedChild) {
        this.parentA = parentA;
        this.parentB = parentB;
        this.child = proposedChild;
    }

    public Mob getParentA() {
        return parentA;
    }

    public Mob getParentB() {
        return parentB;
    }

    public AgeableMob getChild() {
        return child;
    }

    public void setChild(AgeableMob child) {
        this.child = child;
    }
}
