/*
 * Runs a nightly objective game in the overworld and closes off the other dimensions while the
 * mode is on. The server tick handler drives a night state machine: a new night resets the placed
 * objective blocks, a completed objective starts a wait for dawn and then a win, and a night that
 * reaches late night still active ends in a loss. The night state, the awaiting-dawn flag, the
 * lose flag and the set of players on the lose screen are static and shared by every handler, so
 * they are cleared on overworld unload. The night's day and state, the placed block positions and
 * the failed players are also kept in PurgeObjectiveSavedData so they can be restored after a
 * restart. Portal-spawn and right-click handlers cancel nether portals and end portal activation,
 * fill the openings with blocks, and can mark the portal objective as sealed.
 */
package io.github.valtetor.psychovillagers.server;

import io.github.valtetor.psychovillagers.ModBlocks;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.block.PurgeObjectiveBlockEntity;
import io.github.valtetor.psychovillagers.network.stc.ShowLoseScreenPacket;
import io.github.valtetor.psychovillagers.network.stc.SyncObjectivesPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalShape;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PurgeEventHandler {

    /**
     * UUIDs of players who are between triggerLose and onLoseScreenFinished; onLivingHurt cancels
     * all damage to them. This set is only held in memory, is never saved, and is cleared on
     * overworld unload.
     */
    private static final Set<UUID> LOSE_ACTIVE = new HashSet<>();

    /**
     * Length of the dawn wait, scaled by PurgeConfig.nightSpeedRatio in beginAwaitingDawn; at a
     * ratio of 1.0 the wait starts at day time 21800.
     */
    private static final long AWAIT_DAWN_REAL_TICKS = 1200L;

    /**
     * Order matters to nothing here, but the names do: they are saved as strings and read back
     * through parseNightState.
     */
    public enum NightState { NONE, ACTIVE, COMPLETED, FAILED, AWAITING_DAWN }

    /**
     * Set by triggerLose so the loss fires once per night; cleared at the next daytime tick (day
     * time below 12000), on a win, on objective completion and on unload.
     */
    private static boolean loseTriggered = false;
    private static boolean awaitingDawn = false;

    /**
     * The in-memory copy of the saved night state; NONE means it has not been restored from saved
     * data yet, which onServerTick does on its first qualifying tick.
     */
    private static NightState nightState = NightState.NONE;

    public static boolean isPurgeNightActive() {
        return nightState == NightState.ACTIVE;
    }

    public static NightState getNightState() {
        return nightState;
    }

    /**
     * Required item counts for the current mode, read fresh from PurgeConfig on every call, so a
     * mode change takes effect at once.
     */
    public static Map<Item, Integer> getRequiredItems() {
        return PurgeConfig.objectiveItemsForMode();
    }

    /**
     * Items not required by the mode give 0.
     */
    public static int getRequired(Item item) {
        return getRequiredItems().getOrDefault(item, 0);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Handles only the END phase so the logic runs once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!PurgeConfig.enabled || PurgeConfig.isOver) return;
        if (!PurgeConfig.isObjectiveEnabled()) return;

        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.m_129783_();

        long totalDayTime = overworld.m_46468_();
        // Splits the absolute day time into a day number and a time within the day; for example
        // 134000 gives day 5 at time 14000.
        long dayId = totalDayTime / 24000L;
        long dayTime = totalDayTime % 24000L;

        PurgeObjectiveSavedData data = PurgeObjectiveSavedData.get(overworld);

        // Restores the state once after start or unload. ACTIVE and AWAITING_DAWN are restored
        // only if the saved night is today's, because a stale active night would fire a loss or a
        // win at the wrong time. COMPLETED and FAILED are restored whatever day it is.
        if (nightState == NightState.NONE) {
            NightState saved = parseNightState(data.getNightState());
            boolean sameNight = data.getNightDay() == dayId;
            if (sameNight && (saved == NightState.ACTIVE || saved == NightState.AWAITING_DAWN)) {
                nightState = saved;
                awaitingDawn = (saved == NightState.AWAITING_DAWN);
            } else if (saved == NightState.COMPLETED || saved == NightState.FAILED) {
                nightState = saved;
            }
        }

        // Night is day time 13500 up to but not including 23000; the loss check below uses the
        // 23000 to 24000 tail that follows it.
        boolean inNight = dayTime >= 13500 && dayTime < 23000;

        // The first night tick of a day with no stamped night starts a fresh night. Saved nightDay
        // starts at -1, so the very first night always qualifies, and the stamp stops this block
        // from running again on the same day.
        if (inNight && data.getNightDay() != dayId) {
            data.setNightDay(dayId);
            data.setNightState(NightState.ACTIVE.name());
            data.setScoreStartGameTime(overworld.m_46467_());
            data.clearScoreBonus();
            data.m_77762_();
            awaitingDawn = false;
            nightState = NightState.ACTIVE;
            // Progress is reset in the blocks themselves, so items inserted on an earlier night do
            // not count towards this one.
            resetObjectiveBlocks(overworld);
            syncObjectives(server);
        }

        // Polled every tick as well as pushed by onObjectiveComplete, so a completion is seen even
        // if the block's callback did not arrive; awaitingDawn stops this block from running
        // twice.
        if (!awaitingDawn && anyObjectiveComplete(overworld)) {

            if (dayTime < 12000) {
                // Dawn already present — finalize immediately.
                finalizeWin(server);
                return;
            } else {
                // Completion seen at day time 12000 or later (evening or night) starts the dawn
                // wait instead of winning at once.
                beginAwaitingDawn(server);
            }
        }

        // A pending wait is won in daytime or once day time reaches 23000. Since beginAwaitingDawn
        // moves the clock to 23000 minus the window, the wait ends at 23000 unless it was begun
        // later than that.
        if (awaitingDawn) {
            if (dayTime < 12000 || dayTime >= 23000) finalizeWin(server);

        } else if (nightState == NightState.ACTIVE && !loseTriggered && dayTime >= 23000 && dayTime < 24000) {
            // Reached only while still ACTIVE with no completion in the last part of the night,
            // 23000 to 23999; triggerLose sets FAILED, so it fires at most once per night.
            triggerLose(server);
        }

        // Re-arms the loss for the next night once daytime returns.
        if (loseTriggered && dayTime < 12000) loseTriggered = false;

        // Sends the HUD every 20 game ticks during a night or a dawn wait; outside those times
        // updates are sent only on events.
        if ((nightState == NightState.ACTIVE || awaitingDawn) && overworld.m_46467_() % 20 == 0) {
            syncObjectives(server);
        }

        // A placement attempt every 200 game ticks places at most one block across all players.
        if (overworld.m_46467_() % 200 == 0) {
            tryPlaceObjectiveBlock(server, overworld);
        }
    }

    /**
     * Unlike the scoreActive value in syncObjectives, this does not check whether the objective is
     * enabled.
     */
    public static boolean isScoreActive() {
        return nightState == NightState.ACTIVE || nightState == NightState.AWAITING_DAWN;
    }

    /**
     * A saved name that does not match a constant gives NONE instead of an exception, so unknown
     * or corrupt data acts like no saved state.
     */
    private static NightState parseNightState(String name) {
        try { return NightState.valueOf(name); }
        catch (IllegalArgumentException e) { return NightState.NONE; }
    }

    /**
     * Returns true as soon as any loaded placed block reports completion, but never before the
     * portal is sealed, so filling a block early does not win.
     */
    private static boolean anyObjectiveComplete(ServerLevel overworld) {
        if (!PurgeConfig.portalSealed) return false;
        PurgeObjectiveSavedData data = PurgeObjectiveSavedData.get(overworld);
        for (long posLong : data.getPlaced()) {
            BlockPos pos = BlockPos.m_122022_(posLong);
            if (!overworld.m_46749_(pos)) continue;
            if (!(overworld.m_7702_(pos) instanceof PurgeObjectiveBlockEntity be)) continue;
            if (be.isComplete()) return true;
        }
        return false;
    }

    /**
     * Positions that fail the level check or no longer hold a PurgeObjectiveBlockEntity are
     * skipped but left in the placed set.
     */
    private static void resetObjectiveBlocks(ServerLevel overworld) {
        PurgeObjectiveSavedData data = PurgeObjectiveSavedData.get(overworld);
        for (long posLong : data.getPlaced()) {
            BlockPos pos = BlockPos.m_122022_(posLong);
            if (!overworld.m_46749_(pos)) continue;
            if (!(overworld.m_7702_(pos) instanceof PurgeObjectiveBlockEntity be)) continue;
            be.resetProgress();
        }
    }

    /**
     * The FAILED state is saved before the packets are sent, so a restart after a loss does not
     * bring the night back as ACTIVE.
     */
    private static void triggerLose(MinecraftServer server) {
        loseTriggered = true;
        nightState = NightState.FAILED;
        PurgeObjectiveSavedData data = PurgeObjectiveSavedData.get(server.m_129783_());
        data.setNightState(NightState.FAILED.name());
        data.m_77762_();

        // Every online player in any dimension gets the lose screen and is added to LOSE_ACTIVE,
        // which blocks damage until the client reports the screen as finished.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            LOSE_ACTIVE.add(player.m_20148_());
            player.m_20331_(true);
            ShowLoseScreenPacket.sendTo(player);
        }
    }

    /**
     * Called once the client's lose screen is done: lifts the damage block, records the player as
     * failed in saved data (the sync then carries that flag), and lastly applies m_6074_ if the
     * m_6084_ check holds.
     */
    public static void onLoseScreenFinished(ServerPlayer player) {
        LOSE_ACTIVE.remove(player.m_20148_());
        player.m_20331_(false);
        PurgeObjectiveSavedData data = PurgeObjectiveSavedData.get(player.f_8924_.m_129783_());
        data.addFailedPlayer(player.m_20148_());
        syncObjectives(player.f_8924_);
        if (player.m_6084_()) player.m_6074_();
    }

    /**
     * Cancelling the hurt event keeps players on the lose screen from taking damage from any
     * source until onLoseScreenFinished removes them.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player player
                && LOSE_ACTIVE.contains(player.m_20148_())) {
            event.setCanceled(true);
        }
    }

    /**
     * Entry point for a block reporting completion. It clears the lose flag so a completion in the
     * late-night window can still end in a win, plays a sound at the block and starts the dawn
     * wait.
     */
    public static void onObjectiveComplete(Level level, BlockPos pos) {
        // The client side has no server to work with, so it returns at once.
        if (level.f_46443_) return;
        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        loseTriggered = false;
        level.m_5594_(null, pos, SoundEvents.f_12211_.m_203334_(), SoundSource.MASTER, 1.0f, 1.0f);
        beginAwaitingDawn(server);
    }

    /**
     * Marks the night as awaiting dawn, saves that, and moves the clock forward so the wait lasts
     * about the configured window. A second call during the same wait does nothing.
     */
    private static void beginAwaitingDawn(MinecraftServer server) {
        if (awaitingDawn) return; // already waiting for dawn, don't restart it
        awaitingDawn = true;
        nightState = NightState.AWAITING_DAWN;
        PurgeObjectiveSavedData data = PurgeObjectiveSavedData.get(server.m_129783_());
        data.setNightState(NightState.AWAITING_DAWN.name());
        data.m_77762_();

        // Example: a ratio of 1.0 gives a 1200-tick window and a target of 21800; if now is 134000
        // (day 5, time 14000), the clock is set to 134000 - 14000 + 21800 = 141800.
        long windowTicks = Math.round(AWAIT_DAWN_REAL_TICKS * PurgeConfig.nightSpeedRatio);
        long targetTime = 23000L - windowTicks; // jump ahead so the wait ends at day time 23000
        ServerLevel overworld = server.m_129783_();
        long now = overworld.m_46468_();
        long timeOfDay = now % 24000L;
        // The clock only moves forward within the current day; if the time of day is already at or
        // past the target, or the window is over 23000 so the target is negative, the time is left
        // alone.
        if (timeOfDay < targetTime) {
            overworld.m_8615_(now - timeOfDay + targetTime);
        }
        // Stamp this day's night so the fresh-night start does not reset a pending dawn wait.
        data.setNightDay(overworld.m_46468_() / 24000L);
        syncObjectives(server);
    }

    /**
     * Ends the night as won. Setting isOver makes onServerTick and onPlayerLoggedIn return early
     * from then on, until the overworld unloads.
     */
    private static void finalizeWin(MinecraftServer server) {
        awaitingDawn = false;
        loseTriggered = false;
        nightState = NightState.COMPLETED;
        PurgeConfig.won = true;
        if (PurgeConfig.isObjectiveEnabled()) PurgeConfig.isOver = true;

        PurgeObjectiveSavedData data = PurgeObjectiveSavedData.get(server.m_129783_());
        data.setNightState(NightState.COMPLETED.name());
        data.m_77762_();

        if (PurgeConfig.isObjectiveEnabled()) {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                // Only players in the overworld receive their final score.
                if (p.m_9236_() != server.m_129783_()) continue;
                p.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                        "chat.psycho_villagers.purge.score_final",
                        PurgeScoreManager.liveScore(p)), false);
            }
        }

        server.m_6846_().m_240416_(
                net.minecraft.network.chat.Component.m_237115_("chat.psycho_villagers.purge.dawn_survived"), false);
        syncObjectives(server);
    }

    /**
     * Builds the HUD state and sends it to each player in the overworld. Each required item shows
     * the best progress among all loaded placed blocks, not a sum across blocks.
     */
    public static void syncObjectives(MinecraftServer server) {
        if (server == null) return;
        // Copied into a LinkedHashMap so the entries keep the config map's order and stay in that
        // order for every player.
        Map<Item, Integer> required = new java.util.LinkedHashMap<>(PurgeConfig.objectiveItemsForMode());
        ServerLevel overworld = server.m_129783_();
        PurgeObjectiveSavedData data = PurgeObjectiveSavedData.get(overworld);
        
        // Every required item starts at 0, so items found in no block still get an entry.
        Map<Item, Integer> best = new java.util.LinkedHashMap<>();
        for (Item item : required.keySet()) best.put(item, 0);
        
        for (long posLong : data.getPlaced()) {
            BlockPos pos = BlockPos.m_122022_(posLong);
            if (!overworld.m_46749_(pos)) continue;
            if (!(overworld.m_7702_(pos) instanceof PurgeObjectiveBlockEntity be)) continue;
            for (Item item : required.keySet()) {
                // Each block's count is capped at the required amount before the maximum is taken.
                // With 10 required, blocks holding 4 and 15 give 4 and 10, so 10 is shown.
                int inserted = Math.min(be.getInserted(item), required.get(item));
                best.merge(item, inserted, Integer::max); // keep max
            }
        }
        java.util.List<SyncObjectivesPacket.Entry> entries = new java.util.ArrayList<>();
        for (Map.Entry<Item, Integer> e : required.entrySet()) {
            entries.add(new SyncObjectivesPacket.Entry(e.getKey(), best.getOrDefault(e.getKey(), 0), e.getValue()));
        }
        // The score is computed only while the objective is enabled and a night or dawn wait is
        // running; otherwise 0 is sent.
        boolean scoreActive = PurgeConfig.isObjectiveEnabled()
                && (nightState == NightState.ACTIVE || awaitingDawn);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Only overworld players get the packet; the failed-player flag is looked up per
            // player.
            if (player.m_9236_() != overworld) continue;
            int score = scoreActive ? PurgeScoreManager.liveScore(player) : 0;
            SyncObjectivesPacket.sendTo(player, new SyncObjectivesPacket(
                    PurgeConfig.portalSealed, PurgeConfig.mode, PurgeConfig.won, data.hasFailedPlayer(player.m_20148_()), awaitingDawn,
                    scoreActive, score,
                    entries));
        }
    }

    /**
     * Greets players who log into the overworld while the mode is running, and pushes the current
     * objective state to everyone.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_() != player.f_8924_.m_129783_()) return;
        if (!PurgeConfig.enabled || PurgeConfig.isOver) return;
        if (!PurgeConfig.isObjectiveEnabled()) return;
        MinecraftServer server = player.f_8924_;
        // Deferred as a task on the server, so the player is looked up again by UUID inside it and
        // skipped if they have gone.
        server.m_6937_(new TickTask(server.m_129921_(), () -> {
            ServerPlayer p = server.m_6846_().m_11259_(player.m_20148_());
            if (p == null) return;

            // The conditions are checked again, because the game may have been won or the mode
            // changed before the task ran.
            if (PurgeConfig.enabled && PurgeConfig.isObjectiveEnabled() && !PurgeConfig.won) {
                p.m_5661_(net.minecraft.network.chat.Component.m_237115_("chat.psycho_villagers.purge.objective_hud_hint"), false);
                p.m_6330_(SoundEvents.f_12216_.m_203334_(), SoundSource.MASTER, 1, 1.5f);
                syncObjectives(server);
            }
        }));
    }

    /**
     * Tries to place one objective block near a structure close to an overworld player, going
     * through players in list order and stopping after the first placement.
     */
    private static void tryPlaceObjectiveBlock(MinecraftServer server, ServerLevel overworld) {
        PurgeObjectiveSavedData data = PurgeObjectiveSavedData.get(overworld);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_9236_() != overworld) continue;
            // Looks for the structure with the tag given here around the player, using the search
            // arguments 4 and false; players with no result are skipped.
            BlockPos structurePos = overworld.m_215011_(
                    StructureTags.f_215889_, player.m_20183_(), 4, false);
            if (structurePos == null) continue;
            BlockPos spot = findSpot(overworld, structurePos, data);
            if (spot == null) continue;
            // The structure is marked only once a spot has been found, so a structure with no
            // valid spot is tried again later. Once marked, it never gets a second block, even if
            // the first block is later removed.
            if (!data.markStructureAttempted(structurePos)) continue;
            overworld.m_7731_(spot, ModBlocks.PURGE_OBJECTIVE.get().m_49966_(), 3);
            data.addPlaced(spot);
            return;
        }
    }

    /**
     * Searches outwards in rings around the center for the first acceptable surface spot, or
     * returns null.
     */
    private static BlockPos findSpot(ServerLevel level, BlockPos center,
                                     PurgeObjectiveSavedData data) {
        // The rings run from radius 0 to 48 in steps of 4, which makes 13 rings.
        for (int r = 0; r <= 48; r += 4) {
            // Radius 0 is a single point; every other ring is sampled at 16 angles, 22.5 degrees
            // apart. For example, at r = 4 and i = 4 the angle is pi/2, giving an offset of x + 0,
            // z + 4.
            int steps = (r == 0) ? 1 : 16;
            for (int i = 0; i < steps; i++) {
                double angle = 2 * Math.PI * i / steps;
                int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * r);
                int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * r);

                int y = level.m_6924_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos pos = new BlockPos(x, y, z);
                BlockPos below = pos.m_7495_();
                BlockState belowState = level.m_8055_(below);

                // The spot must pass the level check and the replaceability check on its own
                // state, the block below must pass its state check and not be in either tag tested
                // by isWood, and the spot must not already be in the placed set.
                boolean ok = level.m_45527_(pos)
                        && level.m_8055_(pos).m_247087_()
                        && belowState.m_60804_(level, below)
                        && !isWood(belowState)
                        && !data.getPlaced().contains(pos.m_121878_());

                if (ok) return pos;
            }
        }
        return null;
    }

    /**
     * True if the state is in either of the two block tags tested here.
     */
    private static boolean isWood(BlockState state) {
        return state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13090_);
    }

    /**
     * Per-world save data, stored on the overworld under DATA_NAME. Positions are stored as packed
     * longs and failed players as UUID strings.
     */
    public static class PurgeObjectiveSavedData extends SavedData {
        private static final String DATA_NAME = "purge_objective_data";

        /**
         * Packed positions of the objective blocks placed by this handler. Entries are never
         * removed, even when the block is gone; readers skip positions that no longer hold the
         * block entity.
         */
        private final java.util.Set<Long> placed = new java.util.HashSet<>();
        private final java.util.Set<Long> attemptedStructures = new java.util.HashSet<>();
        /**
         * Kept as strings because the save joins them with commas; UUID strings contain only hex
         * digits and hyphens, so splitting on commas gets them back.
         */
        private final java.util.Set<String> failedPlayers = new java.util.HashSet<>();

        /**
         * -1 means no night has been stamped yet, which matches no non-negative day.
         */
        private long nightDay = -1;
        private String nightState = NightState.NONE.name();

        private long scoreStartGameTime = 0L;
        private final Map<UUID, Integer> scoreBonus = new HashMap<>();

        /**
         * Loads the data from the overworld's storage or creates an empty one, using load and the
         * no-argument constructor.
         */
        public static PurgeObjectiveSavedData get(ServerLevel overworld) {
            return overworld.m_8895_().m_164861_(
                    PurgeObjectiveSavedData::load, PurgeObjectiveSavedData::new, DATA_NAME);
        }

        public boolean hasFailedPlayer(UUID uuid) {
            return failedPlayers.contains(uuid.toString());
        }

        public void addFailedPlayer(UUID uuid) {
            // Marks the data dirty only when the player was newly added.
            if (failedPlayers.add(uuid.toString())) m_77762_();
        }

        /**
         * Returns true only the first time a structure position is seen; tryPlaceObjectiveBlock
         * relies on this to place at most one block per structure.
         */
        public boolean markStructureAttempted(BlockPos structurePos) {
            boolean added = attemptedStructures.add(structurePos.m_121878_());
            if (added) m_77762_();
            return added;
        }

        public void addPlaced(BlockPos pos) {
            if (placed.add(pos.m_121878_())) m_77762_();
        }
        public java.util.Set<Long> getPlaced() { return placed; }
        public long getNightDay() { return nightDay; }
        public void setNightDay(long value) { nightDay = value; m_77762_(); }
        public String getNightState() { return nightState; }
        public void setNightState(String value) { nightState = value; m_77762_(); }
        public long getScoreStartGameTime() { return scoreStartGameTime; }
        public void setScoreStartGameTime(long value) { scoreStartGameTime = value; m_77762_(); }
        public int getScoreBonus(UUID uuid) { return scoreBonus.getOrDefault(uuid, 0); }
        /**
         * Adds delta to the player's stored total, starting from 0 if there was none.
         */
        public void addScoreBonus(UUID uuid, int delta) {
            scoreBonus.merge(uuid, delta, Integer::sum);
            m_77762_();
        }
        public void clearScoreBonus() {
            if (!scoreBonus.isEmpty()) {
                scoreBonus.clear();
                m_77762_();
            }
        }

        /**
         * Missing keys leave the defaults in place: no positions, nightDay -1, state NONE and a
         * start time of 0.
         */
        public static PurgeObjectiveSavedData load(CompoundTag tag) {
            PurgeObjectiveSavedData data = new PurgeObjectiveSavedData();
            for (long pos : tag.m_128467_("Placed")) data.placed.add(pos);
            for (long pos : tag.m_128467_("AttemptedStructures")) data.attemptedStructures.add(pos);
            // An empty string means no failed players; empty pieces from stray commas are skipped.
            String failed = tag.m_128461_("FailedPlayers");
            if (!failed.isEmpty()) {
                for (String id : failed.split(",")) {
                    if (!id.isEmpty()) data.failedPlayers.add(id);
                }
            }
            // NightDay is read only if the key is present, so older saves without it keep -1.
            if (tag.m_128441_("NightDay")) data.nightDay = tag.m_128454_("NightDay");
            String state = tag.m_128461_("NightState");
            if (!state.isEmpty()) data.nightState = state;
            if (tag.m_128441_("ScoreStartGameTime")) data.scoreStartGameTime = tag.m_128454_("ScoreStartGameTime");
            CompoundTag bonus = tag.m_128469_("ScoreBonus");
            // Each key of the bonus tag is a UUID string holding an int; keys that do not parse as
            // a UUID are dropped.
            for (String key : bonus.m_128431_()) {
                try {
                    data.scoreBonus.put(java.util.UUID.fromString(key), bonus.m_128451_(key));
                } catch (IllegalArgumentException ignored) {
                    // skip malformed UUID keys
                }
            }

            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128388_("Placed",
                    placed.stream().mapToLong(Long::longValue).toArray());
            tag.m_128388_("AttemptedStructures",
                    attemptedStructures.stream().mapToLong(Long::longValue).toArray());
            tag.m_128359_("FailedPlayers", String.join(",", failedPlayers));
            tag.m_128356_("NightDay", nightDay);
            tag.m_128359_("NightState", nightState);
            tag.m_128356_("ScoreStartGameTime", scoreStartGameTime);

            CompoundTag bonus = new CompoundTag();
            for (Map.Entry<UUID, Integer> entry : scoreBonus.entrySet()) {
                bonus.m_128405_(entry.getKey().toString(), entry.getValue());
            }
            tag.m_128365_("ScoreBonus", bonus);
            return tag;
        }
    }

    /**
     * Clears the static state when the overworld unloads; without this, a night state, a pending
     * dawn or lose-screen players would carry over into the next world loaded in the same process.
     */
    @SubscribeEvent
    public static void onLevelUnload(net.minecraftforge.event.level.LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only the dimension compared against Level.f_46428_ counts, so unloading other dimensions
        // leaves the state alone.
        if (level.m_46472_() != Level.f_46428_) return;

        // reset static state so it doesn't carry over into the next world
        nightState = NightState.NONE;
        awaitingDawn = false;
        loseTriggered = false;
        PurgeConfig.isOver = false;
        LOSE_ACTIVE.clear();
    }

    /**
     * Runs at LOWEST priority, after other listeners, and cancels portal creation in the dimension
     * compared against Level.f_46428_ while dimensions are disabled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
        if (!PurgeConfig.isDisableDimensions()) return;
        if (!(event.getLevel() instanceof Level level)) return;
        if (level.f_46443_) return;
        if (level.m_46472_() != Level.f_46428_) return;
        event.setCanceled(true);
        BlockPos pos = event.getPos();
        if (level instanceof ServerLevel serverLevel) {
            sealNetherPortalVisual(serverLevel, event.getPortalSize(), pos);
            serverLevel.m_7654_().m_6846_().m_240416_(
                    net.minecraft.network.chat.Component.m_237115_("chat.psycho_villagers.purge.nether_disabled"), false);
            // The seal objective is set and synced only the first time, when the nether-seal task
            // applies.
            if (PurgeConfig.isNetherSealTask() && !PurgeConfig.portalSealed) {
                PurgeConfig.portalSealed = true;
                syncObjectives(serverLevel.m_7654_());
            }
        }
    }

    /**
     * Builds the portal shape, replaces its blocks and puts a spawner at the lowest one; if no
     * portal blocks are found near the lit position, it places a spawner at that position instead.
     */
    private static void sealNetherPortalVisual(ServerLevel level, PortalShape shape, BlockPos litPos) {
        java.util.List<BlockPos> interior = new java.util.ArrayList<>();

        // Fill the first valid portal shape above the lit position with portal blocks
        for (Direction.Axis axis : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
            // Both axes are tried from the block above the lit position, and only the first valid
            // shape is filled.
            java.util.Optional<PortalShape> optional = PortalShape.m_77708_(level, litPos.m_7494_(), axis);
            if (optional.isPresent() && optional.get().m_77698_()) {
                optional.get().m_77743_();
                break;
            }
        }

        // Scan a 7x5x7 bounding region for any nether portal blocks
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = 0; dy <= 4; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    BlockPos p = litPos.m_7918_(dx, dy, dz);
                    if (level.m_8055_(p).m_60713_(Blocks.f_50142_)) interior.add(p);
                }
            }
        }

        if (!interior.isEmpty()) {
            // Stream min keeps the first of equal elements, so ties on the lowest y go to the
            // block met first in the scan (smallest dx, then dz).
            BlockPos lowest = interior.stream().min(java.util.Comparator.comparingInt(Vec3i::m_123342_)).orElse(litPos);
            for (BlockPos p : interior) {
                level.m_7731_(p, Blocks.f_50080_.m_49966_(), 3);
            }
            // Set after the loop, so the spawner replaces the block the loop just placed at that
            // position.
            level.m_7731_(lowest, Blocks.f_50085_.m_49966_(), 3);
            if (level.m_7702_(lowest) instanceof net.minecraft.world.level.block.entity.SpawnerBlockEntity spawner) {
                spawner.m_59801_().m_253197_(EntityType.f_20551_, level, level.f_46441_, lowest);
            }
        } else {
            placeBlazeSpawner(level, litPos);
        }
    }

    /**
     * Sets the block at pos and, if the block entity there is a SpawnerBlockEntity, sets the
     * entity type it spawns.
     */
    private static void placeBlazeSpawner(ServerLevel level, BlockPos pos) {
        level.m_7731_(pos, Blocks.f_50085_.m_49966_(), 3);
        if (level.m_7702_(pos) instanceof net.minecraft.world.level.block.entity.SpawnerBlockEntity spawner) {
            spawner.m_59801_().m_253197_(EntityType.f_20551_, level, level.f_46441_, pos);
        }
    }

    /**
     * Runs at HIGHEST priority so it can cancel the click before others handle it and place the
     * eye itself, then seal the ring once it is full.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        if (!PurgeConfig.isDisableDimensions()) return;
        Level level = event.getLevel();
        if (level.f_46443_) return;
        if (level.m_46472_() != Level.f_46428_) return;

        BlockState state = level.m_8055_(event.getPos());
        if (!(state.m_60734_() instanceof net.minecraft.world.level.block.EndPortalFrameBlock)) return;
        // Reacts only to the item checked here, and only on a frame that does not yet have an eye.
        if (!event.getItemStack().m_150930_(Items.f_42545_)) return;
        if (state.m_61143_(net.minecraft.world.level.block.EndPortalFrameBlock.f_53043_)) return;

        ServerLevel serverLevel = (ServerLevel) level;
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);

        // Insert the eye into the frame block ourselves instead of the vanilla handling.
        ItemStack stack = event.getItemStack();
        level.m_7731_(event.getPos(), state.m_61124_(net.minecraft.world.level.block.EndPortalFrameBlock.f_53043_, true), 3);
        // The held stack is reduced by one unless the player's ability flag checked here is set.
        if (!event.getEntity().m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        level.m_5594_(null, event.getPos(), SoundEvents.f_11859_, SoundSource.BLOCKS, 1.0f, 1.0f);

        if (isEndPortalFrameRingComplete(serverLevel, event.getPos())) {
            sealEndPortal(serverLevel, event.getPos());
            event.getEntity().m_5661_(
                    net.minecraft.network.chat.Component.m_237115_("chat.psycho_villagers.purge.end_disabled"), true);
        }
    }

    /**
     * Tries all 25 candidate centers within 2 blocks of the clicked frame, on the clicked block's
     * level only. A ring is the 12 cells on the edge of a 5x5 square without its corners, and
     * every one must be a frame holding an eye.
     */
    private static boolean isEndPortalFrameRingComplete(ServerLevel level, BlockPos clicked) {
        // Try every candidate center within 2 blocks of the clicked frame
        for (int cdx = -2; cdx <= 2; cdx++) {
            for (int cdz = -2; cdz <= 2; cdz++) {
                BlockPos candidateCenter = clicked.m_7918_(cdx, 0, cdz);
                boolean complete = true;
                for (int dx = -2; dx <= 2 && complete; dx++) {
                    for (int dz = -2; dz <= 2 && complete; dz++) {
                        // For example, (2, 0) and (1, 2) are ring cells; (2, 2) is a corner and
                        // (1, 1) is inside the ring.
                        boolean isRingCell = (Math.abs(dx) == 2 && Math.abs(dz) <= 1)
                                || (Math.abs(dz) == 2 && Math.abs(dx) <= 1);
                        if (!isRingCell) continue;
                        BlockState s = level.m_8055_(candidateCenter.m_7918_(dx, 0, dz));
                        boolean filledFrame = s.m_60734_() instanceof net.minecraft.world.level.block.EndPortalFrameBlock
                                && s.m_61143_(net.minecraft.world.level.block.EndPortalFrameBlock.f_53043_);
                        if (!filledFrame) complete = false;
                    }
                }
                // Returns on the first full ring found; a frame at center + (2, 0, 0) is found
                // through candidate offset cdx = -2.
                if (complete) return true;
            }
        }
        return false;
    }

    /**
     * Finds the ring center again by the same search, fills the portal's inside and the block
     * above the center, and drops items at nearby players.
     */
    private static void sealEndPortal(ServerLevel level, BlockPos clicked) {
        BlockPos center = null;
        for (int cdx = -2; cdx <= 2 && center == null; cdx++) {
            for (int cdz = -2; cdz <= 2 && center == null; cdz++) {
                BlockPos candidateCenter = clicked.m_7918_(cdx, 0, cdz);
                boolean complete = true;
                for (int dx = -2; dx <= 2 && complete; dx++) {
                    for (int dz = -2; dz <= 2 && complete; dz++) {
                        boolean isRingCell = (Math.abs(dx) == 2 && Math.abs(dz) <= 1)
                                || (Math.abs(dz) == 2 && Math.abs(dx) <= 1);
                        if (!isRingCell) continue;
                        BlockState s = level.m_8055_(candidateCenter.m_7918_(dx, 0, dz));
                        boolean filledFrame = s.m_60734_() instanceof net.minecraft.world.level.block.EndPortalFrameBlock
                                && s.m_61143_(net.minecraft.world.level.block.EndPortalFrameBlock.f_53043_);
                        if (!filledFrame) complete = false;
                    }
                }
                // The outer loop conditions stop at the first full ring, in the same order as
                // isEndPortalFrameRingComplete.
                if (complete) center = candidateCenter;
            }
        }
        // Does nothing if no full ring is found around the clicked frame.
        if (center == null) return;

        // hide the portal body (interior 3x3 + fill the top opening).
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos p = center.m_7918_(dx, 0, dz);
                // Frames are left alone; other replaceable cells in the 3x3 inside are filled.
                if (level.m_8055_(p).m_60734_() instanceof net.minecraft.world.level.block.EndPortalFrameBlock) continue;
                if (level.m_8055_(p).m_247087_()) {
                    level.m_7731_(p, Blocks.f_50080_.m_49966_(), 3);
                }
            }
        }
        
        BlockPos cap = center.m_7494_();
        if (level.m_8055_(cap).m_247087_()) {
            level.m_7731_(cap, Blocks.f_50080_.m_49966_(), 3);
        }

        boolean wasSealed = PurgeConfig.portalSealed;
        // Only HARD mode marks the portal objective as sealed here; wasSealed is kept so the sync
        // below runs only if the portal was not already sealed.
        if (PurgeConfig.mode == PurgeConfig.PurgeMode.HARD && !wasSealed) {
            PurgeConfig.portalSealed = true;
        }

        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (player.m_9236_() != level) continue;
            // Only players in the same level are checked, and those beyond the 16384 threshold
            // from the center are skipped.
            if (player.m_20183_().m_123331_(center) > 16384) continue;

            // Drop an elytra and rockets at the player
            ItemEntity elytra = new ItemEntity(level, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), new ItemStack(Items.f_42741_));
            level.m_7967_(elytra);

            // The second stack of 64 is moved by a random amount from -0.5 up to 0.5 on x and z,
            // so the two drops do not land on the same spot.
            ItemEntity rockets = new ItemEntity(level, player.m_20185_() + (level.f_46441_.m_188500_() - 0.5),
                    player.m_20186_() + 1, player.m_20189_() + (level.f_46441_.m_188500_() - 0.5),
                    new ItemStack(Items.f_42688_, 64));
            level.m_7967_(rockets);
        }
        
        // Syncs only when the portal was not sealed before this call.
        if (!wasSealed) {
            syncObjectives(level.m_7654_());
        }
    }
}
