/*
 * Registers the purge objective block entity type through a Forge deferred register under the
 * "psycho_villagers" namespace. The supplier only runs once register has attached the deferred
 * register to the mod bus and the registry event fires.
 */
package io.github.valtetor.psychovillagers;

import io.github.valtetor.psychovillagers.block.PurgeObjectiveBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "psycho_villagers");

    /**
     * The supplier runs during registration, so the PURGE_OBJECTIVE entry in ModBlocks must
     * already be registered by then. The type is bound to that one block and creates entities with
     * the PurgeObjectiveBlockEntity constructor.
     */
    public static final RegistryObject<BlockEntityType<PurgeObjectiveBlockEntity>> PURGE_OBJECTIVE =
            BLOCK_ENTITIES.register("purge_objective", () ->
                    BlockEntityType.Builder.m_155273_(PurgeObjectiveBlockEntity::new, new Block[]{ModBlocks.PURGE_OBJECTIVE.get()}).m_58966_(null));

    /**
     * Must be called with the mod event bus during mod construction; registering later misses the
     * registry event.
     */
    public static void register(IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
    }

    /**
     * Only holds static registrations, so it is never instantiated.
     */
    private ModBlockEntities() {}
}
