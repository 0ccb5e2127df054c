// Stand-in for Minecraft 1.20.1: ItemStack, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

/** A count of one item with an optional NBT tag (damage, enchantments, potion, the mod's data). */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** Reads a stack saved by save(tag): id, Count and tag. */
    public static ItemStack m_41712_(CompoundTag saved) {
        String id = saved.m_128461_("id");
        Item item = Items.all().get(id);
        if (item == null) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            item = rl == null ? null : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(rl);
        }
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, saved.m_128451_("Count"));
        if (saved.m_128441_("tag")) stack.tag = saved.m_128469_("tag").m_6426_();
        return stack;
    }

    /** Writes id, Count and tag into the given compound and returns it. */
    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", m_41720_().id());
        // The game writes Count as a byte, while this stub writes it as an int, so a count above
        // 127 keeps its value here.
        out.m_128405_("Count", count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    public boolean m_41763_() {
        return !m_41619_() && item.m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    public int m_41776_() {
        return m_41720_().m_41462_();
    }

    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    /** Damages the stack; when it breaks, runs onBroken and the stack shrinks by one. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_ || !m_41763_()) return;
        if (entity instanceof Player player && player.m_150110_().f_35937_) return;
        // Unlike the game, this stub ignores the Unbreaking enchantment: every call adds the full
        // amount to Damage. For example, with Damage 249 of 250, hurting by 1 always breaks the
        // stack.
        int damage = m_41773_() + amount;
        m_41721_(damage);
        // On breaking, the game also adds to a player's item-broken statistic; this stub only runs
        // onBroken, shrinks the stack and resets Damage.
        if (damage >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    /** Adds an enchantment entry {id, lvl} to the "Enchantments" list, as the game does. */
    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag t = m_41784_();
        ListTag list = t.m_128437_("Enchantments", 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", enchantment.id());
        entry.m_128405_("lvl", level);
        list.add(entry);
        t.m_128365_("Enchantments", list);
    }

    public boolean m_41793_() {
        return tag != null && tag.m_128441_("Enchantments") && !tag.m_128437_("Enchantments", 10).isEmpty();
    }

    public String m_41778_() {
        return m_41720_().m_5524_();
    }

    /** The custom name (display.Name, kept as plain text) or the item's translatable name. */
    public Component m_41786_() {
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        if (display != null && display.m_128441_("Name")) return Component.m_237113_(display.m_128461_("Name"));
        return m_41720_().m_7626_(this);
    }

    public boolean m_41788_() {
        return tag != null && tag.m_128469_("display").m_128441_("Name");
    }

    /** setHoverName: stores the name's text under display.Name. */
    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        display.m_128359_("Name", name.getString());
        tag.m_128365_("display", display);
        return this;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
