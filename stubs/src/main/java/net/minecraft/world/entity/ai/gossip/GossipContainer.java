// Stand-in for Minecraft 1.20.1: GossipContainer, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** What a villager has heard about each entity: a value per gossip type, capped at the type's max. */
public class GossipContainer {
    private final Map<UUID, Map<GossipType, Integer>> gossips = new HashMap<>();

    /** add */
    public void m_26191_(UUID target, GossipType type, int amount) {
        Map<GossipType, Integer> entries = gossips.computeIfAbsent(target, k -> new EnumMap<>(GossipType.class));
        int old = entries.getOrDefault(type, 0);
        int value = old + amount;
        if (value > type.f_26275_) {
            value = Math.max(type.f_26275_, old);
        }
        if (value <= 0) {
            entries.remove(type);
        } else {
            entries.put(type, value);
        }
        if (entries.isEmpty()) {
            gossips.remove(target);
        }
    }

    /** Host side: the gossips as the game saves them (a villager's Gossips), an entry per target and type: Target, Type, Value. */
    public ListTag store() {
        ListTag list = new ListTag();
        gossips.forEach((target, entries) -> entries.forEach((type, value) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Target", target);
            entry.m_128359_("Type", type.f_26273_);
            entry.m_128405_("Value", value);
            list.add(entry);
        }));
        return list;
    }

    /** Host side: the gossips read back from what store wrote; entries of a type the stand-in lacks are left out. */
    public void update(ListTag list) {
        gossips.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            for (GossipType type : GossipType.values()) {
                if (type.f_26273_.equals(entry.m_128461_("Type"))) m_26191_(entry.m_128342_("Target"), type, entry.m_128451_("Value"));
            }
        }
    }

    /** getReputation: the weighted sum of the gossips of the accepted types about the target. */
    public int m_26195_(UUID target, Predicate<GossipType> types) {
        Map<GossipType, Integer> entries = gossips.get(target);
        if (entries == null) {
            return 0;
        }
        int sum = 0;
        for (Map.Entry<GossipType, Integer> e : entries.entrySet()) {
            if (types.test(e.getKey())) {
                sum += e.getValue() * e.getKey().f_26274_;
            }
        }
        return sum;
    }
}
