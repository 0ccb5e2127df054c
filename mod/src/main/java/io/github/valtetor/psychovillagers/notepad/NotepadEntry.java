/*
 * Records one villager in the notepad, identified by the villager's UUID, with the game-supplied
 * name, profession and day last quoted, plus the player's own suspect flag and life state mark.
 * update refreshes only the game-supplied fields, so the player's marks survive the villager being
 * quoted again.
 */
package io.github.valtetor.psychovillagers.notepad;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class NotepadEntry {
    private final UUID villagerId;
    private String name;
    private String profession;
    private long lastQuotedDay;
    private boolean suspect;
    private LifeState lifeState;

    public NotepadEntry(UUID villagerId, String name, String profession, long lastQuotedDay) {
        this.villagerId = villagerId;
        this.name = name;
        this.profession = profession;
        this.lastQuotedDay = lastQuotedDay;
        // New entries start at LifeState.NONE and not marked suspect.
        this.lifeState = LifeState.NONE;
    }

    public UUID getVillagerId() {
        return villagerId;
    }

    public String getName() {
        return name;
    }

    public String getProfession() {
        return profession;
    }

    public long getLastQuotedDay() {
        return lastQuotedDay;
    }

    public boolean isSuspect() {
        return suspect;
    }

    public LifeState getLifeState() {
        return lifeState;
    }

    public void update(String name, String profession, long lastQuotedDay) {
        this.name = name;
        this.profession = profession;
        this.lastQuotedDay = lastQuotedDay;
    }

    public void toggleSuspect() {
        suspect = !suspect;
    }

    public void setSuspect(boolean suspect) {
        this.suspect = suspect;
    }

    public void cycleLifeState() {
        lifeState = lifeState.next();
    }

    public void setLifeState(LifeState lifeState) {
        // A null argument resets to NONE, so cycleLifeState never calls next on null.
        this.lifeState = lifeState == null ? LifeState.NONE : lifeState;
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("villager", villagerId);
        tag.m_128359_("name", name);
        tag.m_128359_("profession", profession);
        tag.m_128356_("last_day", lastQuotedDay);
        tag.m_128379_("suspect", suspect);
        tag.m_128405_("life", lifeState.ordinal());
        return tag;
    }

    public static NotepadEntry fromNBT(CompoundTag tag) {
        // Without a stored id the entry gets a random UUID, so it no longer matches its villager,
        // and addVillager would add that villager again as a new entry.
        UUID id = tag.m_128403_("villager") ? tag.m_128342_("villager") : UUID.randomUUID();
        NotepadEntry entry = new NotepadEntry(id, tag.m_128461_("name"), tag.m_128461_("profession"), tag.m_128454_("last_day"));
        entry.suspect = tag.m_128471_("suspect");
        entry.lifeState = LifeState.byOrdinal(tag.m_128451_("life"));
        return entry;
    }
}
