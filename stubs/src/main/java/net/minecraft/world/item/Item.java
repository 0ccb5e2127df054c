// Stand-in for Minecraft 1.20.1: Item, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An item type: stack size, durability, id (host table or Forge registry) and the use hooks. */
public class Item implements net.minecraft.world.level.ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private String id;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public int m_41459_() {
        return maxStackSize;
    }

    public int m_41462_() {
        return maxDamage;
    }

    public boolean m_41465_() {
        return maxDamage > 0;
    }

    /** Right-click with the item in hand; passes unless an item overrides it. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    /** Right-click on a living entity with the item in hand. */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Tooltip lines under the item's name. */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** Host side: set the id of a vanilla item ("minecraft:iron_hoe"). */
    public Item setId(String id) {
        this.id = id;
        return this;
    }

    /** Host side: the id, from the host table or the Forge item registry. */
    public String id() {
        if (id == null) {
            ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this);
            if (key != null) id = key.toString();
        }
        return id != null ? id : "unregistered";
    }

    /** getDescriptionId: item.<namespace>.<path>. */
    public String m_5524_() {
        return "item." + id().replace(':', '.');
    }

    /** getName: the translatable name of a stack of this item. */
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5524_());
    }

    @Override
    public String toString() {
        String i = id();
        return i.substring(i.indexOf(':') + 1);
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        public Properties m_41487_(int size) {
            maxStackSize = size;
            return this;
        }

        /** durability: also makes the item stack to one. */
        public Properties m_41503_(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }
    }
}
