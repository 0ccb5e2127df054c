/*
 * Counts, per item, how many units have been deposited into one objective block. Completion is
 * judged against the requirement map from PurgeEventHandler, so only the counts live in the
 * entity. They survive reloads through an InsertedItems tag keyed by item registry name.
 */
package io.github.valtetor.psychovillagers.block;

import io.github.valtetor.psychovillagers.ModBlockEntities;
import io.github.valtetor.psychovillagers.server.PurgeEventHandler;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class PurgeObjectiveBlockEntity extends BlockEntity {
    /**
     * getInt returns 0 for an item never inserted, which every method below relies on.
     */
    private final Object2IntOpenHashMap<Item> inserted = new Object2IntOpenHashMap<>();

    public PurgeObjectiveBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.PURGE_OBJECTIVE.get(), pos, state);
    }

    public PurgeObjectiveBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Absorb as many items as needed from stack. Returns the amount actually consumed. */
    public int insert(ItemStack stack) {
        int required = PurgeEventHandler.getRequired(stack.m_41720_());
        if (required <= 0) return 0;
        int current = inserted.getInt(stack.m_41720_());
        if (current >= required) return 0;
        // Takes no more than the stack holds and no more than is missing. With 4 required, 3
        // inserted and a stack of 16, consumed is 1.
        int consumed = Math.min(stack.m_41613_(), required - current);
        inserted.put(stack.m_41720_(), current + consumed);
        m_6596_();
        return consumed;
    }

    public int getInserted(Item item) {
        return inserted.getInt(item);
    }

    public void resetProgress() {
        // An empty map returns early, so resetting an untouched block does not call m_6596_.
        if (inserted.isEmpty()) return;
        inserted.clear();
        m_6596_();
    }

    /**
     * An empty requirement map makes this true, and counts for items not in the map are ignored.
     */
    public boolean isComplete() {
        for (var entry : PurgeEventHandler.getRequiredItems().entrySet()) {
            if (inserted.getInt(entry.getKey()) < entry.getValue()) return false;
        }
        return true;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        CompoundTag items = new CompoundTag();
        for (var entry : inserted.object2IntEntrySet()) {
            var key = ForgeRegistries.ITEMS.getKey(entry.getKey());
            if (key != null) items.m_128405_(key.toString(), entry.getIntValue());
        }
        tag.m_128365_("InsertedItems", items);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Existing counts are cleared first, so the loaded tag replaces them instead of merging
        // with them.
        inserted.clear();
        CompoundTag items = tag.m_128469_("InsertedItems");
        for (String key : items.m_128431_()) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(key));
            if (item != null) inserted.put(item, items.m_128451_(key));
        }
    }
}
