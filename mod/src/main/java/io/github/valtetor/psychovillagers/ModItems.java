/*
 * Registers the mod's items in a deferred register under the psycho_villagers namespace. register
 * must be given the mod event bus, or the entries are never created.
 */
package io.github.valtetor.psychovillagers;

import io.github.valtetor.psychovillagers.item.NotepadItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "psycho_villagers");

    /**
     * The supplier runs only when Forge fires registration, so NOTEPAD holds no item before then;
     * 1 is passed to m_41487_.
     */
    public static final RegistryObject<Item> NOTEPAD = ITEMS.register("notepad",
            () -> new NotepadItem(new Item.Properties().m_41487_(1)));

    private ModItems() {
        // Prevent instantiation
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
