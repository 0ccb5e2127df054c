// Stand-in for the Cosmetic Armor API: CosArmorAPI, only what the mod calls (plain host behaviour, not the real code).
package lain.mods.cos.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lain.mods.cos.api.inventory.CAStacksBase;

public final class CosArmorAPI {

    private static final Map<UUID, CAStacksBase> STACKS = new HashMap<>();

    private CosArmorAPI() {
    }

    /** The player's cosmetic armor slots, made empty on first use. */
    public static CAStacksBase getCAStacks(UUID playerId) {
        return STACKS.computeIfAbsent(playerId, id -> new CAStacksBase());
    }
}
