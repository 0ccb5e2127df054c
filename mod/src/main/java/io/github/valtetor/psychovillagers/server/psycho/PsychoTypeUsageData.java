/*
 * Keeps a world-wide record of which PsychoType values have already been handed out, stored as
 * saved level data under DATA_NAME. get returns the shared instance, built by load when saved data
 * exists and by the no-arg constructor otherwise. claim is the only way a type is added.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PsychoTypeUsageData extends SavedData {
	private static final String DATA_NAME = "psychovillagers_psycho_types";
	private static final String USED_TYPES_KEY = "UsedTypes";

	private final Set<PsychoType> usedTypes = EnumSet.noneOf(PsychoType.class);

	public static PsychoTypeUsageData get(ServerLevel level) {
		return level.m_8895_().m_164861_(PsychoTypeUsageData::load, PsychoTypeUsageData::new, DATA_NAME);
	}

	public static PsychoTypeUsageData load(CompoundTag tag) {
		PsychoTypeUsageData data = new PsychoTypeUsageData();

		// 8 = string tag type
		ListTag used = tag.m_128437_(USED_TYPES_KEY, 8);
		for (int i = 0; i < used.size(); i++) {
			try {
				// A saved name that matches no PsychoType makes valueOf throw, and that entry is
				// dropped so one stale name does not abort the whole load.
				data.usedTypes.add(PsychoType.valueOf(used.m_128778_(i)));
			} catch (IllegalArgumentException ignored) {
			}
		}

		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag used = new ListTag();
		// EnumSet iterates in declaration order, so the saved list follows that order whatever
		// order the types were claimed in.
		for (PsychoType type : this.usedTypes) {
			used.add(StringTag.m_129297_(type.name()));
		}
		tag.m_128365_(USED_TYPES_KEY, used);
		return tag;
	}

	public boolean claim(PsychoType type) {
		// add returns false for a type already present, so only the first claim of each type
		// returns true and calls m_77762_; for example claim(A) gives true, then claim(A) again
		// gives false with no further call.
		boolean first = this.usedTypes.add(type);
		if (first) m_77762_();
		return first;
	}
}
