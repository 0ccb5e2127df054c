/*
 * One named list of notepad entries, with a UUID that NotepadData uses for selection and for
 * moves. Entries keep insertion order and are matched by villager UUID, and the list is written to
 * and read from NBT with its entries nested inside it.
 */
package io.github.valtetor.psychovillagers.notepad;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class NotepadList {
    private final UUID id;
    private String name;
    private final List<NotepadEntry> entries = new ArrayList<>();

    public NotepadList(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the backing list itself, so changes made through it bypass addEntry and removeEntry.
     */
    public List<NotepadEntry> getEntries() {
        return entries;
    }

    public NotepadEntry findEntry(UUID entryId) {
        for (NotepadEntry entry : entries) {
            if (entry.getVillagerId().equals(entryId)) return entry;
        }
        return null;
    }

    /**
     * No duplicate check is made here; NotepadData.addVillager searches every list before adding.
     */
    public void addEntry(NotepadEntry entry) {
        entries.add(entry);
    }

    public boolean removeEntry(UUID entryId) {
        return entries.removeIf(entry -> entry.getVillagerId().equals(entryId));
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128359_("name", name);
        ListTag entryList = new ListTag();
        for (NotepadEntry entry : entries) {
            entryList.add(entry.toNBT());
        }
        tag.m_128365_("entries", entryList);
        return tag;
    }

    public static NotepadList fromNBT(CompoundTag tag) {
        // A missing id is replaced with a random one, so a saved selection will not match this
        // list and NotepadData falls back to its first list.
        UUID id = tag.m_128403_("id") ? tag.m_128342_("id") : UUID.randomUUID();
        NotepadList list = new NotepadList(id, tag.m_128461_("name"));
        // 9 = list tag type, 10 = compound tag type
        if (tag.m_128425_("entries", 9)) {
            ListTag entryList = tag.m_128437_("entries", 10);
            for (int i = 0; i < entryList.size(); i++) {
                list.entries.add(NotepadEntry.fromNBT(entryList.m_128728_(i)));
            }
        }
        return list;
    }
}
