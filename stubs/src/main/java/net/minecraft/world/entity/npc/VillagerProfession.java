// Stand-in for Minecraft 1.20.1: VillagerProfession, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.npc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each profession as a name alone, in a local map that byName reads; Minecraft's record also
 * carries job-site predicates, requested items, secondary points of interest and a work sound.
 */
public record VillagerProfession(String f_35600_) {
    private static final Map<String, VillagerProfession> BY_NAME = new LinkedHashMap<>();

    public static final VillagerProfession f_35585_ = register("none");
    public static final VillagerProfession f_35586_ = register("armorer");
    public static final VillagerProfession f_35587_ = register("butcher");
    public static final VillagerProfession f_35588_ = register("cartographer");
    public static final VillagerProfession f_35589_ = register("cleric");
    public static final VillagerProfession f_35590_ = register("farmer");
    public static final VillagerProfession f_35591_ = register("fisherman");
    public static final VillagerProfession f_35592_ = register("fletcher");
    public static final VillagerProfession f_35593_ = register("leatherworker");
    public static final VillagerProfession f_35594_ = register("librarian");
    public static final VillagerProfession f_35595_ = register("mason");
    public static final VillagerProfession f_35596_ = register("nitwit");
    public static final VillagerProfession f_35597_ = register("shepherd");
    public static final VillagerProfession f_35598_ = register("toolsmith");
    public static final VillagerProfession f_35599_ = register("weaponsmith");

    private static VillagerProfession register(String name) {
        VillagerProfession profession = new VillagerProfession(name);
        BY_NAME.put(name, profession);
        return profession;
    }

    /** The profession of the given id (as written in villager data), none when unknown. */
    static VillagerProfession byName(String id) {
        return BY_NAME.getOrDefault(id.startsWith("minecraft:") ? id.substring(10) : id, f_35585_);
    }

    @Override
    public String toString() {
        return f_35600_;
    }
}
