// Stand-in for Minecraft 1.20.1: BlockStateProperties, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The shared properties the stand-in blocks use (game names). */
public class BlockStateProperties {
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156003_("facing", Direction.NORTH);
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    public static final BooleanProperty f_61391_ = BooleanProperty.m_61465_("occupied");
    public static final BooleanProperty f_61429_ = BooleanProperty.m_61465_("eye");
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = new EnumProperty<>("half", DoubleBlockHalf.LOWER);
    public static final EnumProperty<DoorHingeSide> f_61394_ = new EnumProperty<>("hinge", DoorHingeSide.LEFT);
}
