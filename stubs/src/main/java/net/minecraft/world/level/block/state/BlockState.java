// Stand-in for Minecraft 1.20.1: BlockState, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with values for its properties; immutable, setValue returns a new state. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return block.isIn(tag);
    }

    public boolean m_60795_() {
        return block.properties().air;
    }

    public FluidState m_60819_() {
        return new FluidState(!block.properties().liquid);
    }

    public boolean m_155947_() {
        return block instanceof EntityBlock;
    }

    /** isSolid: a full solid block. */
    public boolean m_280296_() {
        return block.properties().solid;
    }

    public boolean m_247087_() {
        return block.properties().replaceable;
    }

    public SoundType m_60827_() {
        return block.properties().soundType;
    }

    /** getDestroySpeed: the block's hardness, -1 when it cannot be broken. */
    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.properties().destroyTime;
    }

    public boolean m_60815_() {
        return block.properties().occludes;
    }

    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        return block.properties().solid && block.properties().occludes;
    }

    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        return block.properties().solid;
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return VoxelShape.of(block.properties().collision);
    }

    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
        return VoxelShape.of(!block.properties().air && !block.properties().liquid);
    }

    /** Host side: whether a straight line can pass (line of sight): air, liquids and glass. */
    public boolean blocksSight() {
        return block.properties().occludes;
    }

    /** Right-click on this block (the game's use): runs the block's use hook. */
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** Host side: the state's properties (the block state argument of /setblock reads them). */
    public java.util.Set<Property<?>> properties() {
        return values.keySet();
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (value.equals(values.get(property))) return this;
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    /** Host side: this state with the property's value printed as the given name (see toString); null when it has none such. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState withValue(Property property, String name) {
        Comparable<?> current = m_61143_(property);
        Object[] options = current instanceof Boolean ? new Object[] {true, false}
                : current instanceof Enum<?> e ? e.getDeclaringClass().getEnumConstants() : new Object[0];
        for (Object option : options) {
            // The stand-in's one facing property is the game's horizontal facing.
            if (option == Direction.UP || option == Direction.DOWN) continue;
            if (property.valueName((Comparable<?>) option).equals(name)) return m_61124_(property, (Comparable) option);
        }
        return null;
    }

    /** Printed as the game does: id[prop=value,...]. */
    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        StringJoiner j = new StringJoiner(",", block + "[", "]");
        values.forEach((p, v) -> j.add(p.getName() + "=" + p.valueName(v)));
        return j.toString();
    }
}
