// Stand-in for Minecraft 1.20.1: AbstractVillager, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.npc;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    /** The player trading with this villager; the stand-in has no trading screen, so nobody is. */
    private Player tradingPlayer;
    private final SimpleContainer inventory = new SimpleContainer(8);

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    /** isClientSide */
    public boolean m_183595_() {
        return m_9236_().m_5776_();
    }

    /** getInventory */
    public SimpleContainer m_35311_() {
        return inventory;
    }

    /** isTrading */
    public boolean m_35306_() {
        return tradingPlayer != null;
    }
}
