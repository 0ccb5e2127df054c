/*
 * Holds one player's notepad, an ordered series of named lists of villager entries plus the id of
 * the selected list, and converts all of it to and from NBT. Mutators look items up by UUID and
 * return false, or do nothing, when an id is unknown. ensureSelection repairs the selected id
 * after loading and before the selected list is read. It falls back to the first list, or to null
 * only when there are no lists, so list order decides the fallback.
 */
package io.github.valtetor.psychovillagers.notepad;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class NotepadData {
    private final List<NotepadList> lists = new ArrayList<>();
    private UUID selectedListId;

    /**
     * Starts with one list named "List 1", which createList also selects.
     */
    public static NotepadData createDefault() {
        NotepadData data = new NotepadData();
        data.createList();
        return data;
    }

    public static NotepadData fromNBT(CompoundTag tag) {
        NotepadData data = new NotepadData();
        // 9 = list tag type, 10 = compound tag type
        if (tag.m_128425_("lists", 9)) {
            ListTag listTag = tag.m_128437_("lists", 10);
            for (int i = 0; i < listTag.size(); i++) {
                data.lists.add(NotepadList.fromNBT(listTag.m_128728_(i)));
            }
        }
        if (tag.m_128403_("selected")) {
            data.selectedListId = tag.m_128342_("selected");
        }
        // Needed after loading because the saved selected id may be absent or may name no present
        // list, for example a list stored without an id that got a random one.
        data.ensureSelection();
        return data;
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag listTag = new ListTag();
        for (NotepadList list : lists) {
            listTag.add(list.toNBT());
        }
        tag.m_128365_("lists", listTag);
        if (selectedListId != null) {
            tag.m_128362_("selected", selectedListId);
        }
        return tag;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this notepad directly.
     */
    public List<NotepadList> getLists() {
        return lists;
    }

    public UUID getSelectedListId() {
        return selectedListId;
    }

    public NotepadList getSelectedList() {
        ensureSelection();
        for (NotepadList list : lists) {
            if (list.getId().equals(selectedListId)) return list;
        }
        return null;
    }

    public void ensureSelection() {
        if (selectedListId != null) {
            for (NotepadList list : lists) {
                if (list.getId().equals(selectedListId)) return;
            }
        }
        // Example: with lists A then B and a selected id matching neither, A becomes selected;
        // with no lists the selection becomes null.
        selectedListId = lists.isEmpty() ? null : lists.get(0).getId();
    }

    /**
     * A null or unknown id leaves the current selection unchanged.
     */
    public void select(UUID listId) {
        if (listId == null) return;
        for (NotepadList list : lists) {
            if (list.getId().equals(listId)) {
                selectedListId = listId;
                return;
            }
        }
    }

    public NotepadList createList() {
        NotepadList list = new NotepadList(UUID.randomUUID(), nextListName());
        lists.add(list);
        selectedListId = list.getId();
        return list;
    }

    /**
     * The name is trimmed, blank names are refused, and longer names are cut to 32 characters, so
     * "  Suspects  " becomes "Suspects". Unlike nextListName, nothing here checks for duplicate
     * names.
     */
    public boolean renameList(UUID listId, String name) {
        if (name == null) return false;
        name = name.trim();
        if (name.isEmpty()) return false;
        if (name.length() > 32) name = name.substring(0, 32);
        for (NotepadList list : lists) {
            if (list.getId().equals(listId)) {
                list.setName(name);
                return true;
            }
        }
        return false;
    }

    public boolean deleteList(UUID listId) {
        if (listId == null) return false;
        boolean removed = lists.removeIf(list -> list.getId().equals(listId));
        // Only deleting the selected list moves the selection, to the new first list or to null.
        if (removed && listId.equals(selectedListId)) {
            selectedListId = lists.isEmpty() ? null : lists.get(0).getId();
        }
        return removed;
    }

    /**
     * Entries are keyed by villager UUID; lists are searched in order and the first match wins.
     */
    public NotepadEntry findEntry(UUID entryId) {
        if (entryId == null) return null;
        for (NotepadList list : lists) {
            NotepadEntry entry = list.findEntry(entryId);
            if (entry != null) return entry;
        }
        return null;
    }

    public NotepadList findListOfEntry(UUID entryId) {
        if (entryId == null) return null;
        for (NotepadList list : lists) {
            if (list.findEntry(entryId) != null) return list;
        }
        return null;
    }

    /**
     * A villager already in any list is updated in place and stays in that list without changing
     * the selection. Only a new villager is appended to the selected list, which is created if
     * there is none and then becomes selected.
     */
    public void addVillager(UUID villagerId, String name, String profession, long day) {
        for (NotepadList list : lists) {
            NotepadEntry existing = list.findEntry(villagerId);
            if (existing != null) {
                existing.update(name, profession, day);
                return;
            }
        }

        NotepadList list = getSelectedList();
        if (list == null) {
            list = createList();
        }
        list.addEntry(new NotepadEntry(villagerId, name, profession, day));
        selectedListId = list.getId();
    }

    public boolean toggleSuspect(UUID entryId) {
        NotepadEntry entry = findEntry(entryId);
        if (entry == null) return false;
        entry.toggleSuspect();
        return true;
    }

    public boolean cycleLifeState(UUID entryId) {
        NotepadEntry entry = findEntry(entryId);
        if (entry == null) return false;
        entry.cycleLifeState();
        return true;
    }

    public boolean moveEntry(UUID entryId, UUID targetListId) {
        NotepadList source = findListOfEntry(entryId);
        // Moving an entry to its own list, or to a null or unknown list, is refused without
        // changes.
        if (source == null || targetListId == null || source.getId().equals(targetListId)) {
            return false;
        }
        NotepadList target = null;
        for (NotepadList list : lists) {
            if (list.getId().equals(targetListId)) {
                target = list;
                break;
            }
        }
        if (target == null) return false;
        NotepadEntry entry = source.findEntry(entryId);
        if (entry == null) return false;
        // Removal happens before the add, and the entry is appended to the end of the target list.
        source.removeEntry(entryId);
        target.addEntry(entry);
        return true;
    }

    /**
     * Picks the lowest free number, comparing names case-insensitively: with lists "List 1" and
     * "list 2" it returns "List 3".
     */
    private String nextListName() {
        int i = 1;
        while (true) {
            String candidate = "List " + i;
            boolean used = lists.stream().anyMatch(list -> list.getName().toLowerCase(Locale.ROOT).equals(candidate.toLowerCase(Locale.ROOT)));
            if (!used) return candidate;
            i++;
        }
    }
}
