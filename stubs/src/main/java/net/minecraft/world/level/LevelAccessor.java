// Stand-in for Minecraft 1.20.1: LevelAccessor, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level;

/** A level seen through its blocks (Level implements it). */
public interface LevelAccessor extends BlockGetter {
    /** isClientSide */
    boolean m_5776_();
}
