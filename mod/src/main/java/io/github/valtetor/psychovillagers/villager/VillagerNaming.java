/*
 * Gives unnamed villagers a random name drawn uniformly from a fixed list of gender-neutral names,
 * unless the villagernames mod is loaded. randomName only draws a name, while assignName draws the
 * same way and applies it to the villager. Names are not tracked, so several villagers can share
 * one.
 */
package io.github.valtetor.psychovillagers.villager;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.fml.ModList;

public final class VillagerNaming {
	
	/**
	 * An immutable list whose size sets the draw range, so adding or removing names needs no other
	 * change.
	 */
	private static final List<String> GENDER_NEUTRAL_NAMES = List.of(
			"Alex", "Sam", "Charlie", "Jordan", "Taylor", "Casey",
			"Riley", "Quinn", "Avery", "Emerson", "Finley", "Grey",
			"Hayden", "Justice", "Kendall", "Morgan", "Parker",
			"Phoenix", "Reese", "River", "Robin", "Sage", "Skyler",
			"Tatum", "Oakley", "Azariah", "Ash", "Aspen", "Birch",
			"Cedar", "Clay", "Cypress", "Echo", "Flint", "Ivor",
			"Jade", "Kit", "Lane", "Moss", "Onyx", "Rain", "Sky",
			"Stone", "Storm", "Wren", "Zenith", "Ari", "Blair", "Dale",
			"Jesse", "Jules", "Lee", "Val", "Nova", "Brook", "Fern",
			"Oat", "Leaf", "Reed", "Sol", "Vesper", "Azure", "Briar",
			"Fable", "Gale", "Lark", "Alder", "Aster", "Badger",
			"Basalt", "Beryl", "Billie", "Bramble", "Breeze", "Clover",
			"Copper", "Delta", "Dusty", "Falcon", "Frost", "Garnet",
			"Haze", "Heath", "Indigo", "Iron", "Juniper", "Kestrel",
			"Lake", "Lynx", "Micah", "Mica", "Mist", "Orion", "Otter",
			"Pine", "Quartz", "Raven", "Remy", "Rowan", "Shale", "Silver",
			"Slate", "Sparrow", "Spruce", "Stevie", "Swift", "Thistle",
			"Topaz", "Willow", "Acorn", "Cinder", "Cloud", "Dune",
			"Ember", "Finch", "Hollow", "Jasper", "Kite", "Lichen",
			"Nightingale", "Olive", "Pebble", "Petal", "Rune", "Saffron",
			"Shadow", "Silt", "Sloe", "Soot", "Spindle", "Tawny", "Valley",
			"Wilder", "Anvil", "Beam", "Canyon", "Dusk", "Fossil",
			"Glade", "Hearth", "Island", "Jute", "Kelpie", "Loam",
			"Marrow", "Nugget", "Oasis", "Peak", "Quarry", "Ridge",
			"Sedge", "Tide", "Urban", "Vein", "Whisp"
	);

	public static String randomName() {
		// nextInt(size) yields 0 to size - 1, so each name is equally likely; ThreadLocalRandom
		// gives each thread its own generator.
		return GENDER_NEUTRAL_NAMES.get(
				ThreadLocalRandom.current().nextInt(GENDER_NEUTRAL_NAMES.size())
		);
	}

	public static void assignName(Villager villager) {
		// Both early returns leave the villager untouched, so assignName changes nothing in those
		// cases.
		if (villager.m_8077_()) {
			return;
		}

		// Leave naming to the villagernames mod when it is present
		if (ModList.get().isLoaded("villagernames")) {
			return;
		}

		// Repeats the same draw randomName makes.
		String name = GENDER_NEUTRAL_NAMES.get(
				ThreadLocalRandom.current().nextInt(GENDER_NEUTRAL_NAMES.size())
		);

		villager.m_6593_(Component.m_237113_(name));
	}
}
