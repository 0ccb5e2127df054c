// Stand-in for Minecraft 1.20.1: Items, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod and the host use, each with its id; every host block gets its BlockItem. */
public class Items {
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    /**
     * Apart from the shovel, these are plain Items. In the game, the hoe, sword, axe, shield,
     * elytra, brush, eye, potion and rocket are their own item classes with their own use
     * behaviour, and bread and the crops carry food properties. Here only the durability and stack
     * size match.
     */
    public static final Item f_42387_ = reg("iron_hoe", new Item(new Item.Properties().m_41503_(250)));
    public static final Item f_42383_ = reg("iron_sword", new Item(new Item.Properties().m_41503_(250)));
    public static final Item f_42384_ = reg("iron_shovel", new ShovelItem(new Item.Properties().m_41503_(250)));
    public static final Item f_42386_ = reg("iron_axe", new Item(new Item.Properties().m_41503_(250)));
    public static final Item f_42740_ = reg("shield", new Item(new Item.Properties().m_41503_(336)));
    public static final Item f_42741_ = reg("elytra", new Item(new Item.Properties().m_41503_(432)));
    public static final Item f_271356_ = reg("brush", new Item(new Item.Properties().m_41503_(64)));
    public static final Item f_42545_ = reg("ender_eye", new Item(new Item.Properties()));
    public static final Item f_42589_ = reg("potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42688_ = reg("firework_rocket", new Item(new Item.Properties()));
    /**
     * The game makes torch and lantern block items. Here they are plain Items, and the loop below
     * skips ids that are already taken, so neither gets a BlockItem.
     */
    public static final Item f_42000_ = reg("torch", new Item(new Item.Properties()));
    public static final Item f_42778_ = reg("lantern", new Item(new Item.Properties()));
    public static final Item f_42616_ = reg("emerald", new Item(new Item.Properties()));
    public static final Item f_42677_ = reg("bread", new Item(new Item.Properties()));
    public static final Item f_42619_ = reg("carrot", new Item(new Item.Properties()));
    public static final Item f_42620_ = reg("potato", new Item(new Item.Properties()));
    public static final Item f_42732_ = reg("beetroot", new Item(new Item.Properties()));
    public static final Item f_42436_ = reg("golden_apple", new Item(new Item.Properties()));
    public static final Item f_42415_ = reg("diamond", new Item(new Item.Properties()));
    public static final Item f_42347_ = reg("gold_nugget", new Item(new Item.Properties()));
    public static final Item f_42417_ = reg("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42398_ = reg("stick", new Item(new Item.Properties()));

    static {
        for (Map.Entry<String, Block> e : Blocks.all().entrySet()) {
            if (!BY_ID.containsKey(e.getKey()) && !e.getValue().m_49966_().m_60795_()) {
                BY_ID.put(e.getKey(), new BlockItem(e.getValue(), new Item.Properties()).setId(e.getKey()));
            }
        }
    }

    private static Item reg(String path, Item item) {
        item.setId("minecraft:" + path);
        BY_ID.put("minecraft:" + path, item);
        return item;
    }

    /** Host side: every vanilla item by id ("minecraft:iron_hoe"), for the item registry and /give. */
    public static Map<String, Item> all() {
        return Collections.unmodifiableMap(BY_ID);
    }
}
