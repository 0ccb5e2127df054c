/*
 * Declares the purge objective block and its block item in two deferred registers under the
 * psycho_villagers namespace. register attaches both registers to a mod event bus, which has to
 * happen before the registry events fire, or the entries are never created.
 */
package io.github.valtetor.psychovillagers;

import io.github.valtetor.psychovillagers.block.PurgeObjectiveBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "psycho_villagers");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "psycho_villagers");

    public static final RegistryObject<Block> PURGE_OBJECTIVE = BLOCKS.register(
            "purge_objective",
            () -> new PurgeObjectiveBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50752_))
    );

    public static final RegistryObject<Item> PURGE_OBJECTIVE_ITEM = ITEMS.register(
            "purge_objective",
            () -> new BlockItem(PURGE_OBJECTIVE.get(), new Item.Properties())
    );

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
    }

    /**
     * Static holder only; no instances.
     */
    private ModBlocks() {}
}
