// Stand-in for Minecraft 1.20.1: TooltipFlag, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.item;

/** Whether tooltips show advanced details (F3+H). */
public interface TooltipFlag {
    TooltipFlag f_256752_ = () -> false;
    TooltipFlag f_256730_ = () -> true;

    boolean m_7050_();
}
