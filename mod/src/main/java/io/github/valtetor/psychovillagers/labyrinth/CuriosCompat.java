package io.github.valtetor.psychovillagers.labyrinth;

import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Access to the Curios slots, kept in its own class so the Curios API is only
 * touched from here.
 */
final class CuriosCompat {
	private CuriosCompat() {
	}

	/**
	 * Stash every Curios slot and empty them. Returns null when the player has
	 * no Curios inventory.
	 */
	static Tag saveAndClear(ServerPlayer player) {
		// Returns null when the player has no Curios inventory, so callers must store and check
		// for null.
		return CuriosApi.getCuriosInventory(player).map((ICuriosItemHandler handler) -> {
			// The snapshot must be taken before clearing; swapping the two steps would save empty
			// slots.
			var tag = handler.writeTag();
			// Clear the slots after taking the snapshot.
			handler.saveInventory(true);
			return tag;
		}).orElse(null);
	}

	/** Put a {@link #saveAndClear} snapshot back. */
	static void restore(ServerPlayer player, Tag snapshot) {
		// If the player has no Curios inventory, nothing is restored.
		CuriosApi.getCuriosInventory(player).ifPresent((ICuriosItemHandler handler) -> {
			// Clear the current slots before reading the snapshot in.
			handler.saveInventory(true);
			handler.readTag(snapshot);
		});
	}
}
