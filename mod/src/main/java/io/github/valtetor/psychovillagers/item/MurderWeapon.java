/*
 * Resolves the configured murder weapon item and checks whether an entity holds it or a player
 * carries it. getMurderWeaponItem reads CommonConfig.MURDER_WEAPON_ITEM_ID again on every call and
 * looks the id up in the Forge item registry. When the id yields no location or no registered
 * item, it falls back to Items.f_42387_. The stack factory and both checks call it, so they always
 * follow the current config value.
 */
package io.github.valtetor.psychovillagers.item;

import io.github.valtetor.psychovillagers.CommonConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class MurderWeapon {
    public static Item getMurderWeaponItem() {
        Item item = null;
        // The null check covers a config string from which m_135820_ produces no location.
        ResourceLocation rl = ResourceLocation.m_135820_(CommonConfig.MURDER_WEAPON_ITEM_ID.get());
        if (rl != null) {
            item = ForgeRegistries.ITEMS.getValue(rl);
        }
        return item != null ? item : Items.f_42387_;
    }

    public static ItemStack createMurderWeaponItemStack() {
        return new ItemStack(getMurderWeaponItem());
    }

    public static boolean isHoldingMurderWeapon(LivingEntity livingEntity) {
        // Looks only at the m_21205_() stack, so a weapon held elsewhere or stored in the
        // inventory does not count here.
        return livingEntity.m_21205_().m_150930_(getMurderWeaponItem());
    }

    public static boolean hasMurderWeaponInInventory(Player player) {
        Item item = getMurderWeaponItem();
        Inventory inventory = player.m_150109_();
        // Every slot counts: main inventory, armor and offhand.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_150930_(item)) return true;
        }
        return false;
    }
}
