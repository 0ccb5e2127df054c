/*
 * Builds name lists from the dialogue snapshot for quote conditions and quote text, and picks one
 * name at random. Each list holds nearby villagers other than the speaker, followed by every
 * player in the snapshot. The variants differ only in which villagers they draw from or skip.
 */
package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.villager.VillagerData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/**
 * Shared lookups for conditions and text suppliers: rosters of near villagers and
 * players, plus a translated profession name.
 */
final class QuoteHelpers {
    private QuoteHelpers() {}

    /**
     * One candidate name; player is true for entries taken from the snapshot's players.
     */
    public record Suspect(String name, boolean player) {}

    static List<Suspect> suspectsNear(DialogueContext ctx) {
        List<Suspect> suspects = new ArrayList<>();
        for (Villager v : ctx.snapshot().villagers()) {
            // The speaker is skipped by reference, so another villager with the same name still
            // appears.
            if (v != ctx.villager()) suspects.add(new Suspect(VillagerData.getName(v), false));
        }
        for (ServerPlayer p : ctx.snapshot().players()) {
            suspects.add(new Suspect(p.m_7755_().getString(), true));
        }
        return suspects;
    }

    static List<Suspect> innocentSuspects(DialogueContext ctx) {
        List<Suspect> suspects = new ArrayList<>();
        for (Villager v : ctx.snapshot().villagers()) {
            // Also drops villagers that PsychoDataUtil flags as serial killers; players are kept
            // regardless.
            if (v != ctx.villager() && !PsychoDataUtil.isSerialKiller(v)) {
                suspects.add(new Suspect(VillagerData.getName(v), false));
            }
        }
        for (ServerPlayer p : ctx.snapshot().players()) {
            suspects.add(new Suspect(p.m_7755_().getString(), true));
        }
        return suspects;
    }

    static List<Suspect> usefulSuspects(DialogueContext ctx) {
        List<Suspect> suspects = new ArrayList<>();
        // Draws from usefulVillagers instead of all villagers.
        for (Villager v : ctx.snapshot().usefulVillagers()) {
            if (v != ctx.villager()) suspects.add(new Suspect(VillagerData.getName(v), false));
        }
        for (ServerPlayer p : ctx.snapshot().players()) {
            suspects.add(new Suspect(p.m_7755_().getString(), true));
        }
        return suspects;
    }

    /**
     * True whenever any player is in the snapshot, even with no other useful villager, because
     * players count as suspects.
     */
    static boolean hasOtherSuspect(DialogueContext ctx) {
        return !usefulSuspects(ctx).isEmpty();
    }

    static Component randomSuspectName(DialogueContext ctx) {
        return randomName(suspectsNear(ctx));
    }

    static Component randomInnocentSuspectName(DialogueContext ctx) {
        return randomName(innocentSuspects(ctx));
    }

    static Component randomUsefulSuspectName(DialogueContext ctx) {
        return randomName(usefulSuspects(ctx));
    }

    /**
     * An empty list gives the unknown-suspect key instead of reaching nextInt(0). Otherwise each
     * entry has an equal chance, so a name listed twice is twice as likely.
     */
    static Component randomName(List<Suspect> suspects) {
        if (suspects.isEmpty()) return Component.m_237115_("quote.psycho_villagers.suspect.unknown");
        return Component.m_237113_(suspects.get(ThreadLocalRandom.current().nextInt(suspects.size())).name());
    }

    /**
     * A known key maps to its own entry, so "mason" gives quote.psycho_villagers.profession.mason;
     * any other string gives the unknown entry, and a null key throws NullPointerException in the
     * switch.
     */
    static Component professionName(String professionKey) {
        return switch (professionKey) {
            case "farmer", "librarian", "priest", "blacksmith", "butcher", "weaponsmith",
                    "armorer", "fletcher", "shepherd", "mason", "cartographer", "leatherworker",
                    "fisherman", "nitwit", "player" ->
                    Component.m_237115_("quote.psycho_villagers.profession." + professionKey);
            default -> Component.m_237115_("quote.psycho_villagers.profession.unknown");
        };
    }
}
