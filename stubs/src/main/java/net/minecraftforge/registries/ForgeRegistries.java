// Stand-in for Forge 47 for Minecraft 1.20.1: ForgeRegistries, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The registries; each starts with the game's own entries (from the host's vanilla tables) and gets the mod's at loading. */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>("minecraft:block", "minecraft:air", Blocks::all);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>("minecraft:item", "minecraft:air", Items::all);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>("minecraft:sound_event", null,
            () -> constants(SoundEvents.class, SoundEvent.class, sound -> sound.m_11660_().toString()));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>("minecraft:entity_type", "minecraft:pig",
            () -> EntityType.VANILLA);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>("minecraft:block_entity_type", null,
            Map::of);
    public static final IForgeRegistry<VillagerProfession> VILLAGER_PROFESSIONS = new ForgeRegistry<>("minecraft:villager_profession", "minecraft:none",
            () -> constants(VillagerProfession.class, VillagerProfession.class, VillagerProfession::toString));

    /** Host side: the registries in the order the loader fires their registration (blocks before items, as the game). */
    public static List<IForgeRegistry<?>> all() {
        return List.of(BLOCKS, ITEMS, SOUND_EVENTS, ENTITY_TYPES, BLOCK_ENTITY_TYPES, VILLAGER_PROFESSIONS);
    }

    /** The public static constants of type in holder, by id. */
    private static <V> Map<String, V> constants(Class<?> holder, Class<V> type, Function<V, String> id) {
        Map<String, V> map = new LinkedHashMap<>();
        for (Field f : holder.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && type.isAssignableFrom(f.getType())) {
                try {
                    V value = type.cast(f.get(null));
                    if (value != null) map.putIfAbsent(id.apply(value), value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }
}
