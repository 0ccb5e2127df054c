package io.github.valtetor.psychovillagers.labyrinth;

import lain.mods.cos.api.CosArmorAPI;
import lain.mods.cos.api.inventory.CAStacksBase;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Access to the Cosmetic Armor wardrobe slots, kept in its own class so the
 * mod API is only touched from here.
 */
final class CosmeticArmorCompat {
	private CosmeticArmorCompat() {
	}

	/**
	 * Stash the wardrobe and empty it.
	 */
	static CompoundTag saveAndClear(ServerPlayer player) {
		var wardrobe = CosArmorAPI.getCAStacks(player.m_20148_());
		CompoundTag stash = wardrobe.serializeNBT();
		// Empty every slot; the snapshot above is untouched by this.
		for (int slot = 0; slot < wardrobe.getSlots(); slot++) {
			wardrobe.setStackInSlot(slot, ItemStack.f_41583_);
		}
		return stash;
	}

	/** Put a {@link #saveAndClear} stash back on the player. */
	static void restore(ServerPlayer player, CompoundTag stash) {
		// The stash is read into the wardrobe looked up by the same player UUID it was taken from.
		CosArmorAPI.getCAStacks(player.m_20148_()).deserializeNBT(stash);
	}
}
