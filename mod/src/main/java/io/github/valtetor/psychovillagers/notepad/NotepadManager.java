/*
 * Stores notepad data as a compound under one key in an item stack's tag, and builds pre-filled
 * investigation notepads. The player-and-hand overloads first switch to whichever hand actually
 * holds a notepad, then delegate to the stack-level get and save. recordQuote and handleAction
 * each load, change and save a NotepadData, so no data is kept between calls.
 * createInvestigationNotepad collects nearby villagers, adds one fake entry, then uses a seeded
 * Random to mark suspects and set the fake's life state.
 */
package io.github.valtetor.psychovillagers.notepad;

import io.github.valtetor.psychovillagers.ModItems;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthCopy;
import io.github.valtetor.psychovillagers.server.WandererEventHandler;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoType;
import io.github.valtetor.psychovillagers.villager.VillagerData;
import io.github.valtetor.psychovillagers.villager.VillagerNaming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * NBT wrapper for the notepad item.
 */
public final class NotepadManager {
    /**
     * All notepad state lives under this single key, so changing it leaves data on existing items
     * unread.
     */
    private static final String ITEM_DATA_KEY = "pv_notepad";

    private NotepadManager() {
    }

    /**
     * Never returns null: a null or m_41619_ stack, or one where hasStoredData finds no compound
     * under the key, yields fresh default data.
     */
    public static NotepadData get(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return NotepadData.createDefault();
        }
        if (hasStoredData(stack)) {
            return NotepadData.fromNBT(stack.m_41783_().m_128469_(ITEM_DATA_KEY));
        }
        return NotepadData.createDefault();
    }

    /**
     * Replaces any earlier compound under the key; a null or m_41619_ stack is left untouched and
     * the data is dropped.
     */
    public static void save(ItemStack stack, NotepadData data) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        stack.m_41784_().m_128365_(ITEM_DATA_KEY, data.toNBT());
    }

    /**
     * If the named hand holds no notepad, findNotepadHand picks the hand that does; if neither
     * does, the default data returned is tied to no item.
     */
    public static NotepadData get(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        InteractionHand actualHand = hand;
        if (!isNotepad(stack)) {
            actualHand = findNotepadHand(player);
            if (actualHand == null) {
                return NotepadData.createDefault();
            }
            stack = player.m_21120_(actualHand);
        }
        return get(stack);
    }

    /**
     * Resolves the hand exactly as get does, so a load and the save that follows it touch the same
     * stack. With no notepad held the data is discarded, and after saving the stack is set back
     * into the resolved hand.
     */
    public static void save(Player player, InteractionHand hand, NotepadData data) {
        ItemStack stack = player.m_21120_(hand);
        InteractionHand actualHand = hand;
        if (!isNotepad(stack)) {
            actualHand = findNotepadHand(player);
            if (actualHand == null) {
                return;
            }
            stack = player.m_21120_(actualHand);
        }
        save(stack, data);
        player.m_21008_(actualHand, stack);
    }

    /**
     * Headless villagers and labyrinth copies are never recorded; otherwise the villager's UUID,
     * name, profession field f_35600_ and the given day go to addVillager.
     */
    public static void recordQuote(ServerPlayer player, Villager villager, long day, InteractionHand hand) {
        if (villager instanceof HeadlessVillagerEntity
                || LabyrinthCopy.isCopy(villager)) {
            return;
        }
        NotepadData data = get(player, hand);
        data.addVillager(villager.m_20148_(), VillagerData.getName(villager),
                villager.m_7141_().m_35571_().f_35600_(), day);
        save(player, hand, data);
    }

    /**
     * Each action reads only some of the nullable arguments. ensureSelection runs after every
     * action, before the save.
     */
    public static void handleAction(ServerPlayer player, InteractionHand hand, NotepadAction action,
                                    @Nullable UUID listId, @Nullable UUID entryId,
                                    @Nullable UUID targetListId, @Nullable String text) {
        NotepadData data = get(player, hand);
        switch (action) {
            case SELECT_LIST -> data.select(listId);
            case CREATE_LIST -> data.createList();
            case RENAME_LIST -> data.renameList(listId, text);
            case DELETE_LIST -> data.deleteList(listId);
            case MOVE_ENTRY -> data.moveEntry(entryId, targetListId);
            case TOGGLE_SUSPECT -> data.toggleSuspect(entryId);
            case CYCLE_LIFE -> data.cycleLifeState(entryId);
        }
        data.ensureSelection();
        save(player, hand, data);
    }

    /**
     * Builds a pre-filled notepad from nearby villagers plus one fake entry.
     * One entry (a serial killer if one was found) is always marked suspect and decides whether the
     * fake is missing or dead; other serial killers are marked suspect with 50% chance, and each
     * suspected serial killer may also pull a non-psycho villager onto the suspect list.
     */
    public static ItemStack createInvestigationNotepad(Villager investigator) {
        ItemStack stack = new ItemStack(ModItems.NOTEPAD.get());
        stack.m_41714_(Component.m_237113_("???'s notepad"));

        // Outside a ServerLevel the stack gets default data and no villager search runs.
        if (!(investigator.m_9236_() instanceof ServerLevel level)) {
            save(stack, NotepadData.createDefault());
            return stack;
        }

        // Every shuffle and roll below draws from this one seeded sequence, so reordering the
        // random calls changes the outcome.
        Random random = new Random(investigator.m_217043_().m_188505_());
        // Integer division by 24000 ticks gives the in-game day, e.g. game time 50000 is day 2.
        long day = level.m_46468_() / 24000L;

        // Shared by both searches; it excludes the investigator, villagers failing the m_6084_,
        // m_213877_ and m_6162_ checks, headless villagers, labyrinth copies and wanderers.
        Predicate<Villager> eligibleFilter = candidate ->
                candidate != investigator &&
                        candidate.m_6084_() &&
                        !candidate.m_213877_() &&
                        !candidate.m_6162_() &&
                        !(candidate instanceof HeadlessVillagerEntity) &&
                        !LabyrinthCopy.isCopy(candidate) &&
                        !WandererEventHandler.isWanderer(candidate);

        // Copied into an ArrayList because extra villagers are appended to it and it is shuffled
        // in place.
        List<Villager> candidates = new ArrayList<>(level.m_6443_(Villager.class, investigator.m_20191_().m_82377_(64.0D, 32.0D, 64.0D), eligibleFilter));
        List<Villager> serialKillers = candidates.stream().filter(PsychoDataUtil::isSerialKiller).toList();
        if (serialKillers.isEmpty()) {
            // no psychos nearby; expand search slightly to pull in at least one potential suspect
            List<Villager> extended = level.m_6443_(Villager.class, investigator.m_20191_().m_82377_(128.0D, 48.0D, 128.0D),
                    eligibleFilter.and(PsychoDataUtil::isSerialKiller));
            for (Villager villager : extended) {
                if (!candidates.contains(villager)) {
                    candidates.add(villager);
                }
            }
            // Recomputed so the killers just appended are included.
            serialKillers = candidates.stream().filter(PsychoDataUtil::isSerialKiller).toList();
        }
        // After shuffling, the first realCount candidates form a random sample.
        Collections.shuffle(candidates, random);

        // target ranges from 5 to 10 and one slot is kept for the fake, so between 4 and 9 real
        // villagers are taken, or fewer when candidates run short; e.g. target 7 with 3 candidates
        // gives realCount 3.
        int target = 5 + random.nextInt(6);
        int maxReal = Math.max(0, target - 1); // reserve one slot for the fake
        int realCount = Math.min(maxReal, candidates.size());

        List<GenEntry> selected = new ArrayList<>();
        for (int i = 0; i < realCount; i++) {
            selected.add(fromVillager(candidates.get(i)));
        }

        // The fake has a random UUID, profession "none" and no psycho type; only its fake flag
        // separates it from real entries in the filters below.
        GenEntry fake = new GenEntry(UUID.randomUUID(), VillagerNaming.randomName(), "none", null, true);
        selected.add(fake);

        // Picked from every serial killer found, not only those already among the selected
        // entries.
        Villager guaranteedPsycho = serialKillers.isEmpty() ? null : serialKillers.get(random.nextInt(serialKillers.size()));
        if (guaranteedPsycho != null) {
            GenEntry psychoEntry = fromVillager(guaranteedPsycho);
            boolean alreadyIncluded = selected.stream().anyMatch(entry -> entry.id().equals(psychoEntry.id()));
            if (!alreadyIncluded) {
                // A psycho who is not already listed replaces the first real entry, which is
                // random after the shuffle, so the entry count stays unchanged.
                int replaceIndex = -1;
                for (int i = 0; i < selected.size(); i++) {
                    if (!selected.get(i).fake()) {
                        replaceIndex = i;
                        break;
                    }
                }
                if (replaceIndex >= 0) {
                    selected.set(replaceIndex, psychoEntry);
                } else {
                    selected.add(psychoEntry);
                }
            }
        }

        // The second shuffle moves the fake away from the end and the psycho away from the slot it
        // replaced.
        Collections.shuffle(selected, random);

        NotepadData data = NotepadData.createDefault();
        for (GenEntry entry : selected) {
            data.addVillager(entry.id(), entry.name(), entry.profession(), day);
        }

        // The witness is the guaranteed psycho when there is one; otherwise it is a random real
        // entry, or the fake itself when no real entry exists.
        GenEntry witness = null;
        if (guaranteedPsycho != null) {
            UUID witnessId = guaranteedPsycho.m_20148_();
            for (GenEntry entry : selected) {
                if (entry.id().equals(witnessId)) {
                    witness = entry;
                    break;
                }
            }
        }
        if (witness == null) {
            List<GenEntry> nonFake = selected.stream().filter(entry -> !entry.fake()).toList();
            witness = nonFake.isEmpty() ? fake : nonFake.get(random.nextInt(nonFake.size()));
        }

        markSuspect(data, witness);
        // A witness with no type, or a kidnapper, makes the fake MISSING; any other psycho type
        // makes it DEAD. If the witness is the fake, it ends up both suspect and missing.
        LifeState fakeState = witness.type() == null ? LifeState.MISSING : (witness.type() == PsychoType.KIDNAPPER ? LifeState.MISSING : LifeState.DEAD);
        setLifeState(data, fake, fakeState);

        // Every other typed entry (a serial killer) gets an independent 50% roll to become a
        // suspect.
        for (GenEntry entry : selected) {
            if (entry.id().equals(witness.id())) continue;
            if (entry.type() == null) continue;
            if (random.nextFloat() < 0.5F) {
                markSuspect(data, entry);
            }
        }

        // realList1 holds real entries with no psycho type; its size, fixed here, is the
        // denominator of the chance below.
        List<GenEntry> realList1 = selected.stream()
                .filter(entry -> !entry.fake())
                .filter(entry -> entry.type() == null)
                .toList();
        int list1Total = realList1.size();

        List<GenEntry> suspectedPsychos = selected.stream()
                .filter(entry -> entry.type() != null)
                .filter(entry -> {
                    NotepadEntry dataEntry = data.findEntry(entry.id());
                    return dataEntry != null && dataEntry.isSuspect();
                })
                .toList();

        // Each suspected psycho may mark one innocent who is not yet a suspect. The chance is 0.5
        // × available / total, recomputed each pass, so it falls as innocents get marked; e.g.
        // with 4 innocents of whom 1 is already a suspect, it is 0.5 × 3/4 = 0.375.
        for (GenEntry psycho : suspectedPsychos) {
            List<GenEntry> list1Available = realList1.stream()
                    .filter(entry -> {
                        NotepadEntry dataEntry = data.findEntry(entry.id());
                        return dataEntry != null && !dataEntry.isSuspect();
                    })
                    .toList();
            if (list1Available.isEmpty() || list1Total == 0) continue;
            double chance = 0.5D * list1Available.size() / list1Total;
            if (random.nextDouble() < chance) {
                GenEntry chosen = list1Available.get(random.nextInt(list1Available.size()));
                markSuspect(data, chosen);
            }
        }

        save(stack, data);
        return stack;
    }

    /**
     * Entries are found by UUID; if findEntry returns null, nothing changes.
     */
    private static void markSuspect(NotepadData data, GenEntry entry) {
        NotepadEntry dataEntry = data.findEntry(entry.id());
        if (dataEntry != null) {
            dataEntry.setSuspect(true);
        }
    }

    private static void setLifeState(NotepadData data, GenEntry entry, LifeState state) {
        NotepadEntry dataEntry = data.findEntry(entry.id());
        if (dataEntry != null) {
            dataEntry.setLifeState(state);
        }
    }

    /**
     * The profession is the registry key's path, or "none" when the registry has no key. The type
     * is set only for serial killers, so a non-null type means a psycho throughout
     * createInvestigationNotepad.
     */
    private static GenEntry fromVillager(Villager villager) {
        VillagerProfession profession = villager.m_7141_().m_35571_();
        ResourceLocation key = ForgeRegistries.VILLAGER_PROFESSIONS.getKey(profession);
        return new GenEntry(villager.m_20148_(), VillagerData.getName(villager),
                key == null ? "none" : key.m_135815_(),
                PsychoDataUtil.isSerialKiller(villager) ? PsychoDataUtil.getPsychoType(villager) : null,
                false);
    }

    /**
     * The main hand is checked first and wins when both hands hold a notepad; null when neither
     * does.
     */
    @Nullable
    private static InteractionHand findNotepadHand(Player player) {
        if (isNotepad(player.m_21205_())) {
            return InteractionHand.MAIN_HAND;
        }
        if (isNotepad(player.m_21206_())) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /**
     * Tolerates null and matches by item against the registered notepad.
     */
    private static boolean isNotepad(ItemStack stack) {
        return stack != null && stack.m_150930_(ModItems.NOTEPAD.get());
    }

    /**
     * Type id 10 is the NBT compound type; any other tag under the key counts as absent, and get
     * falls back to defaults.
     */
    private static boolean hasStoredData(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_() != null && stack.m_41783_().m_128425_(ITEM_DATA_KEY, 10);
    }

    /**
     * Holds one generated notepad line until it is written to NotepadData. The type is non-null
     * only for serial killers, and fake is true only for the invented entry.
     */
    private record GenEntry(UUID id, String name, String profession, @Nullable PsychoType type, boolean fake) {
    }
}
