// Stand-in for the Curios API: CuriosApi, only what the mod calls (plain host behaviour, not the real code).
package top.theillusivec4.curios.api;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {

    /** Curio slots each player has. */
    public static final int SLOTS = 4;

    private static final Map<UUID, SlotList> INVENTORIES = new HashMap<>();

    private CuriosApi() {
    }

    /** Players have a curio inventory (kept by UUID); other entities have none. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return entity instanceof Player ? Optional.of(slots(entity)) : Optional.empty();
    }

    /** Host side: the entity's slot list, made empty on first use. */
    public static SlotList slots(LivingEntity entity) {
        // Each player gets a fixed list of SLOTS slots, kept only in this map by UUID, whereas
        // Curios builds a player's slots from its registered slot types and keeps them on the
        // entity.
        return INVENTORIES.computeIfAbsent(entity.m_20148_(), id -> new SlotList(SLOTS));
    }

    /** A plain list of curio slots. */
    public static final class SlotList implements ICuriosItemHandler {
        private final ItemStack[] stacks;

        public SlotList(int size) {
            stacks = new ItemStack[size];
            Arrays.fill(stacks, ItemStack.f_41583_);
        }

        public int getSlots() {
            return stacks.length;
        }

        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack;
        }

        @Override
        public ListTag saveInventory(boolean clear) {
            ListTag list = new ListTag();
            for (int i = 0; i < stacks.length; i++) {
                if (stacks[i].m_41619_()) continue;
                CompoundTag item = new CompoundTag();
                item.m_128405_("Slot", i);
                list.add(stacks[i].m_41739_(item));
            }
            if (clear) Arrays.fill(stacks, ItemStack.f_41583_);
            return list;
        }

        @Override
        public Tag writeTag() {
            return saveInventory(false);
        }

        @Override
        public void readTag(Tag tag) {
            Arrays.fill(stacks, ItemStack.f_41583_);
            if (!(tag instanceof ListTag list)) return;
            for (int i = 0; i < list.size(); i++) {
                CompoundTag item = list.m_128728_(i);
                int slot = item.m_128451_("Slot");
                if (slot >= 0 && slot < stacks.length) stacks[slot] = ItemStack.m_41712_(item);
            }
        }
    }
}
