/*
 * Runs the kidnapper encounter, in which a player is pulled into a maze dimension and chased by
 * copies of a kidnapper psycho villager. tryTrigger reacts to lethal hurt events, and canStart and
 * start then build the maze, save the player's position and inventory and the psycho's NBT into a
 * LabyrinthEncounter, and store it in LabyrinthSavedData under the player's UUID. tick runs each
 * server tick and ends an encounter through resolveWin, resolveLoss or resolveEscape, spawns extra
 * copies, fires due head explosions and releases maze chunks. The disconnect, respawn and command
 * entry points end encounters through the same paths. The static flags scriptedLoss,
 * chunksMayBeForced and chunksUsed are shared by all these methods across calls.
 */
package io.github.valtetor.psychovillagers.labyrinth;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.HeadExplosionPacket;
import io.github.valtetor.psychovillagers.network.stc.PsychoCapabilitySyncPacket;
import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.server.BloodManager;
import io.github.valtetor.psychovillagers.server.EventListener;
import io.github.valtetor.psychovillagers.server.PsychoKillerGoal;
import io.github.valtetor.psychovillagers.server.ServerSoundUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoType;
import io.github.valtetor.psychovillagers.villager.VillagerData;

import java.util.ArrayList;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Controls the labyrinth encounter for kidnapper psychos. A copy of the psycho
 * hunts the player through the maze, and extra copies spawn every 30 seconds
 * until the primary copy dies or the player reaches the exit.
 */
public final class LabyrinthManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Ticks between a win and the frozen original's head explosion; at 20 ticks per second that is
     * 3 seconds, scheduled in resolveWin as the current tick plus 60.
     */
    public static final int HEAD_EXPLOSION_DELAY_TICKS = 60;
    /**
     * Has two uses: tick's startup window, during which dead copies are neither pruned nor
     * counted, and the hurt-immunity ticks a player gets in resolveEscape when the original
     * resumes its chase.
     */
    private static final int EXIT_INVULNERABILITY_TICKS = 100;
    /**
     * 600 ticks is 30 seconds between extra-copy rounds; start also derives its start tick in tick
     * as nextSpawnAt minus this value.
     */
    private static final int EXTRA_SPAWN_INTERVAL_TICKS = 600;
    /**
     * Caps encounter.copyIds, including the primary copy; dead ids are pruned first, so the cap
     * limits the number of copies tracked at once, not the total ever spawned.
     */
    private static final int MAX_COPIES = 5;
    /**
     * Both max and current health of copies spawned in tick; the first copy keeps the original's
     * full health.
     */
    private static final double LABYRINTH_COPY_HEALTH = 6.0D;
    /**
     * A copy never laughs again within 60 ticks of its last laugh, whether that laugh was
     * scheduled or came from a hit.
     */
    private static final int LAUGH_COOLDOWN_TICKS = 60;
    /**
     * randomLaughDelay returns a value from LAUGH_MIN_TICKS to LAUGH_MAX_TICKS inclusive, here 100
     * to 600 ticks.
     */
    private static final int LAUGH_MIN_TICKS = 100;
    private static final int LAUGH_MAX_TICKS = 600;
    /**
     * Set on the original just before explodeHead kills it, and read by isPendingDeath; buildCopy
     * and recreateOriginal strip it so it never carries over.
     */
    private static final String DEATH_KEY = "pv_labyrinth_death";
    /**
     * Per-copy persistent tick values for the laugh scheduler; a missing value reads as 0, which
     * tickCopyLaughs treats as not yet scheduled.
     */
    private static final String LAUGH_NEXT_KEY = "pv_labyrinth_laugh_next";
    private static final String LAUGH_LAST_KEY = "pv_labyrinth_laugh_last";
    /**
     * Tag cleared from a kidnapped villager when it is rescued.
     */
    public static final String KIDNAPPED_TAG = "pv_kidnapped";
    /**
     * Serialized villager carried by a kidnapper.
     */
    public static final String KIDNAPPED_KEY = "pv_kidnapped_villager";
    /**
     * Set when a captured villager was freed inside the labyrinth; when the
     * encounter ends, the villager returns near the kidnapper's original position.
     */
    public static final String KIDNAPPED_RELEASED_KEY = "pv_kidnapped_released";
    /**
     * Set when a player provoked the kidnapper outside its chase; after an escape
     * it keeps chasing the player instead of going home.
     */
    public static final String PROVOKED_KEY = "pv_labyrinth_provoked";
    /**
     * Number of villagers kidnapped by this psycho.
     */
    public static final String KIDNAP_COUNT_KEY = "pv_kidnap_count";
    /**
     * Set on a kidnapped villager after a player rescues it from the labyrinth.
     */
    public static final String RESCUED_VILLAGER_KEY = "pv_rescued_villager";
    /**
     * Quote ids: the first two go to nearby players in recordKidnapping, the third to the rescuing
     * player, and the last to the restored villager itself.
     */
    public static final String QUOTE_KIDNAP_FIRST = "kidnapper_first_missing";
    public static final String QUOTE_KIDNAP_MANY = "kidnapper_many_missing";
    public static final String QUOTE_RESCUE = "rescued_villager_returned";
    public static final String QUOTE_RESCUED_VILLAGER = "rescued_villager_thanks";
    /**
     * Set while a loss kills the player, so that damage does not trigger anything again.
     */
    private static boolean scriptedLoss;
    /**
     * Whether maze chunks may still be force-loaded and need releasing.
     */
    private static boolean chunksMayBeForced = true;
    /**
     * Whether the maze was used since the last cleanup, so leftovers must be
     * cleared and its chunks saved before release.
     */
    private static boolean chunksUsed;

    /**
     * Translation keys; showKidnappedMessages picks one uniformly at random when an encounter
     * starts.
     */
    private static final String[] KIDNAP_CHAT_LINES = {
            "chat.psycho_villagers.labyrinth.toy.0",
            "chat.psycho_villagers.labyrinth.toy.1",
            "chat.psycho_villagers.labyrinth.toy.2",
            "chat.psycho_villagers.labyrinth.toy.3",
            "chat.psycho_villagers.labyrinth.toy.4"
    };

    /**
     * Static members only; never instantiated.
     */
    private LabyrinthManager() {
    }

    /**
     * Null when the server has no level for the labyrinth dimension key; every caller checks for
     * this before touching the maze.
     */
    @Nullable
    public static ServerLevel getLevel(MinecraftServer server) {
        // Looked up again on every call rather than cached, so the result follows the server's
        // current set of levels.
        return server.m_129880_(LabyrinthDimension.KEY);
    }

    /**
     * Handles lethal damage around kidnapper psychos: a player dying inside the
     * labyrinth loses the encounter, a player killed by (or killing) a chasing
     * kidnapper is taken into the labyrinth, and a villager killed by one is
     * kidnapped. Cancels the event when it acts. Only runs serverside.
     */
    public static boolean tryTrigger(LivingHurtEvent event) {
        // resolveLoss deals the final blow itself with this flag set, so the nested hurt event it
        // causes returns here instead of re-entering the loss or start logic.
        if (scriptedLoss) return false;

        LivingEntity victim = event.getEntity();
        // Only the server side acts; client-side hurt events pass through untouched.
        if (victim.m_9236_().f_46443_) return false;
        // Only lethal hits count: with 5 health, a 4-damage hit leaves 1 > 0 and returns, while a
        // 5-damage hit leaves 0 and continues.
        if (victim.m_21223_() - event.getAmount() > 0.0F) return false;

        // a player dying inside the labyrinth loses the encounter
        if (victim instanceof ServerPlayer labyrinthPlayer && LabyrinthDimension.isLabyrinth(labyrinthPlayer.m_9236_())) {
            // The saved data always comes from the same level, so every method here shares one
            // encounter map keyed by player UUID.
            LabyrinthSavedData data = LabyrinthSavedData.get(labyrinthPlayer.f_8924_.m_129783_());
            LabyrinthEncounter encounter = data.encounters().get(labyrinthPlayer.m_20148_());
            if (encounter != null) {
                event.setCanceled(true);
                // The event is cancelled and the loss then kills the player itself, so the
                // original psycho is credited as the killer after the player is sent back.
                resolveLoss(labyrinthPlayer.f_8924_, data, encounter, labyrinthPlayer, true);
                return true;
            }
        }

        // Purge mode blocks new kidnappings and encounters, but the in-labyrinth loss above is
        // checked first and still runs.
        if (PurgeConfig.enabled) return false;

        // Taken from the damage source rather than the direct entity, so any hit caused by the
        // psycho counts as its attack.
        Entity attacker = event.getSource().m_7639_();
        // Player killed by a chasing kidnapper: the event is cancelled only if the encounter
        // actually starts; otherwise the player dies normally.
        if (victim instanceof ServerPlayer player) {
            if (!(attacker instanceof Villager psycho)) return false;
            if (!PsychoDataUtil.isSerialKiller(psycho)) return false;
            if (PsychoDataUtil.getPsychoType(psycho) != PsychoType.KIDNAPPER) return false;
            // only during the kidnapper's chase
            if (!isChasing(psycho, player)) return false;
            if (!canStart(player, psycho)) return false;
            if (!start(player, psycho)) return false;
            event.setCanceled(true);
            return true;
        }

        // kidnapping: a chasing psycho kills a villager and carries it off
        if (victim instanceof Villager victimVillager
                && !PsychoDataUtil.isPsycho(victimVillager)
                && !(victimVillager instanceof HeadlessVillagerEntity)
                && !LabyrinthDimension.isLabyrinth(victimVillager.m_9236_())) {
            if (!(attacker instanceof Villager psycho)) return false;
            if (!PsychoDataUtil.isSerialKiller(psycho)) return false;
            if (PsychoDataUtil.getPsychoType(psycho) != PsychoType.KIDNAPPER) return false;
            if (!isChasing(psycho, victimVillager)) return false;

            // already carrying a villager: this one simply vanishes
            if (psycho.getPersistentData().m_128441_(KIDNAPPED_KEY)) {
                event.setCanceled(true);
                resetAfterVillagerVanished(psycho, victimVillager);
                disappearVillager(victimVillager);
                recordKidnapping(psycho);
                return true;
            }

            // The first victim's NBT is stored on the psycho and later reappears in the maze
            // through start.
            event.setCanceled(true);
            captureKidnapped(psycho, victimVillager);
            return true;
        }

        // The reverse case: a player landing the killing blow on a chasing kidnapper is pulled
        // into the labyrinth instead, and the psycho survives.
        if (victim instanceof Villager psycho && PsychoDataUtil.isSerialKiller(psycho)) {
            if (!(attacker instanceof ServerPlayer player)) return false;
            if (PsychoDataUtil.getPsychoType(psycho) != PsychoType.KIDNAPPER) return false;
            // only during the kidnapper's chase
            if (!isChasing(psycho, player)) return false;
            if (!canStart(player, psycho)) return false;
            if (!start(player, psycho)) return false;
            event.setCanceled(true);
            return true;
        }
        return false;
    }

    /**
     * True only when the killer goal exists, is in chase mode and its current target is this exact
     * entity (identity, not UUID).
     */
    private static boolean isChasing(Villager psycho, LivingEntity target) {
        PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(psycho);
        return goal != null && goal.isChasing() && goal.getCurrentTarget() == target;
    }

    /**
     * Player calls resolve to this overload, which forwards to the LivingEntity version.
     */
    private static boolean isChasing(Villager psycho, ServerPlayer player) {
        return isChasing(psycho, (LivingEntity) player);
    }

    /**
     * Stores a copy of the victim's NBT under KIDNAPPED_KEY, replacing any earlier value, then
     * removes the victim and counts the kidnapping.
     */
    private static void captureKidnapped(Villager psycho, Villager victim) {
        CompoundTag nbt = victim.m_20240_(new CompoundTag()).m_6426_();
        psycho.getPersistentData().m_128365_(KIDNAPPED_KEY, nbt);
        disappearVillager(victim);
        recordKidnapping(psycho);
    }

    /**
     * A missing count reads as 0, so the first kidnapping stores 1 and grants QUOTE_KIDNAP_FIRST,
     * and every later one grants QUOTE_KIDNAP_MANY to each player within 64 blocks of the psycho's
     * bounding box.
     */
    private static void recordKidnapping(Villager psycho) {
        CompoundTag data = psycho.getPersistentData();
        int count = data.m_128451_(KIDNAP_COUNT_KEY) + 1;
        data.m_128405_(KIDNAP_COUNT_KEY, count);

        if (!(psycho.m_9236_() instanceof ServerLevel level)) return;
        for (ServerPlayer player : level.m_45976_(ServerPlayer.class, psycho.m_20191_().m_82400_(64.0))) {
            if (count == 1) PlayerProgressManager.grantEventQuote(player, QUOTE_KIDNAP_FIRST);
            if (count >= 2) PlayerProgressManager.grantEventQuote(player, QUOTE_KIDNAP_MANY);
        }
    }

    /**
     * Clamped to 0, so a stored negative value reads as no kidnappings.
     */
    public static int getKidnapCount(LivingEntity psycho) {
        return Math.max(0, psycho.getPersistentData().m_128451_(KIDNAP_COUNT_KEY));
    }

    /**
     * Sets the provoked flag only on real kidnappers that are not maze copies and are not already
     * targeting this player; start reads and clears the flag, and resolveEscape uses it to keep
     * the psycho chasing instead of sending it to bed.
     */
    public static void markProvoked(Villager psycho, Player player) {
        if (PurgeConfig.enabled) return;
        if (LabyrinthCopy.isCopy(psycho)) return;
        if (!PsychoDataUtil.isSerialKiller(psycho)) return;
        if (PsychoDataUtil.getPsychoType(psycho) != PsychoType.KIDNAPPER) return;
        PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(psycho);
        if (goal != null && goal.getCurrentTarget() == player) return;
        psycho.getPersistentData().m_128379_(PROVOKED_KEY, true);
    }

    /**
     * Plays the particles at about chest height, then removes the villager outright, so no death
     * or drops occur.
     */
    private static void disappearVillager(Villager victim) {
        if (victim.m_9236_() instanceof ServerLevel serverLevel) {
            playTeleportEffect(serverLevel, victim.m_20185_(), victim.m_20186_() + 1D, victim.m_20189_());
        }
        victim.m_146870_();
    }

    /**
     * Mirrors applyPostKillRest for a villager victim: logs the kill, stamps the kill tick and
     * adds a killer goal at priority 2 if missing, so the rest can apply.
     */
    private static void resetAfterVillagerVanished(Villager psycho, Villager victim) {
        long now = psycho.m_9236_().m_46467_();
        PsychoDataUtil.recordPsychoKill(psycho, victim);
        psycho.getPersistentData().m_128356_("psycho_last_kill_tick", now);

        PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(psycho);
        if (goal == null) {
            goal = new PsychoKillerGoal(psycho);
            psycho.f_21345_.m_25352_(2, goal);
        }
        goal.applyKillRest(victim);
    }

    /**
     * 40 particles spread 0.4 horizontally and 0.8 vertically at speed 0.2; callers pass y plus 1
     * to center them on the body.
     */
    private static void playTeleportEffect(ServerLevel level, double x, double y, double z) {
        if (level == null) return;
        level.m_8767_(ParticleTypes.f_123760_, x, y, z, 40, 0.4D, 0.8D, 0.4D, 0.2D);
    }

    /**
     * Sends a dark red title, then one random kidnapper chat line from KIDNAP_CHAT_LINES.
     */
    private static void showKidnappedMessages(ServerPlayer player) {
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                Component.m_237115_("gui.psycho_villagers.kidnapped").m_130940_(ChatFormatting.DARK_RED)));
        sendKidnapperMessage(player,
                KIDNAP_CHAT_LINES[player.m_217043_().m_188503_(KIDNAP_CHAT_LINES.length)]);
    }

    /**
     * The speaker shows as "???", and both prefix and text are red.
     */
    private static void sendKidnapperMessage(ServerPlayer player, String translationKey) {
        player.m_213846_(Component.m_237113_("???: ")
                .m_130940_(ChatFormatting.RED)
                .m_7220_(Component.m_237115_(translationKey)
                        .m_130940_(ChatFormatting.RED)));
    }

    private static void playEntityTeleportEffect(Entity entity) {
        if (entity == null) return;
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            playTeleportEffect(serverLevel, entity.m_20185_(), entity.m_20186_() + 1D, entity.m_20189_());
        }
    }

    /**
     * Refuses players for whom m_7500_ or m_5833_ is true, dead players, a disabled kidnapper type
     * and non-kidnappers; the final check allows one encounter on the whole server at a time, not
     * one per player.
     */
    private static boolean canStart(ServerPlayer player, Villager psycho) {
        if (player.m_7500_() || player.m_5833_()) return false;
        if (player.m_21224_()) return false;
        if (!PsychoType.KIDNAPPER.isEnabled()) return false;
        if (PsychoDataUtil.getPsychoType(psycho) != PsychoType.KIDNAPPER) return false;
        // only one encounter at a time
        LabyrinthSavedData data = LabyrinthSavedData.get(player.f_8924_.m_129783_());
        return data.encounters().isEmpty();
    }

    /**
     * Steps that can fail run before the player is touched, and the player is stripped and moved
     * only after the first copy exists; returns false with the player unchanged on failure.
     */
    private static boolean start(ServerPlayer player, Villager original) {
        ServerLevel level = getLevel(player.f_8924_);
        if (level == null) {
            LOGGER.warn("[Labyrinth] dimension is missing, encounter not started");
            return false;
        }
        LabyrinthSavedData data = LabyrinthSavedData.get(player.f_8924_.m_129783_());
        // Checked again because debugEnter calls start directly without canStart.
        if (!data.encounters().isEmpty()) return false;

        // A missing key yields an empty tag, and an empty tag means no villager is carried; the
        // key is removed only when there is something to move into the maze.
        CompoundTag kidnapped = original.getPersistentData().m_128469_(KIDNAPPED_KEY).m_6426_();
        if (!kidnapped.m_128456_()) original.getPersistentData().m_128473_(KIDNAPPED_KEY);
        // The provoked flag is consumed here and carried on the encounter, so it affects only this
        // encounter's escape.
        boolean playerProvoked = original.getPersistentData().m_128471_(PROVOKED_KEY);
        original.getPersistentData().m_128473_(PROVOKED_KEY);
        // Each maze is built from a fresh random seed, so every encounter gets a new layout.
        LabyrinthMaze maze = new LabyrinthMaze(level.m_213780_().m_188505_());
        maze.setKidnappedVillager(kidnapped.m_128456_() ? null : kidnapped);
        maze.build(level);
        LabyrinthMaze.clearDroppedItems(level);
        // Setting both flags makes tick's release step clear leftovers, save and unforce the maze
        // chunks once the encounter ends.
        chunksMayBeForced = true;
        chunksUsed = true;

        LabyrinthEncounter encounter = new LabyrinthEncounter();
        encounter.playerId = player.m_20148_();
        encounter.returnDimension = player.m_9236_().m_46472_();
        encounter.returnX = player.m_20185_();
        encounter.returnY = player.m_20186_();
        encounter.returnZ = player.m_20189_();
        encounter.returnYaw = player.m_146908_();
        encounter.returnPitch = player.m_146909_();
        // The inventory and the item held on the cursor are saved separately; an empty cursor is
        // stored as null, which restoreInventory turns back into an empty stack.
        encounter.inventory = new ListTag();
        player.m_150109_().m_36026_(encounter.inventory);
        ItemStack carried = player.f_36096_.m_142621_();
        encounter.cursor = carried.m_41619_() ? null : carried.m_41739_(new CompoundTag());

        // A detached copy of the psycho's NBT is kept because the original entity is removed
        // below; every copy and the recreated original are built from this tag.
        encounter.originalNbt = original.m_20240_(new CompoundTag());
        encounter.originalNbt = encounter.originalNbt.m_6426_();
        encounter.originalId = original.m_20148_();
        encounter.originalDimension = original.m_9236_().m_46472_();
        encounter.originalX = original.m_20185_();
        encounter.originalY = original.m_20186_();
        encounter.originalZ = original.m_20189_();
        encounter.originalYaw = original.m_146908_();
        encounter.originalPitch = original.m_146909_();
        encounter.exitMinX = maze.exitMinX();
        encounter.exitMaxX = maze.exitMaxX();
        encounter.exitMinZ = maze.exitMinZ();
        encounter.exitMaxZ = maze.exitMaxZ();
        encounter.spawnX = maze.startInsideX();
        encounter.spawnY = maze.startInsideY();
        encounter.spawnZ = maze.startInsideZ();
        encounter.kidnappedVillager = kidnapped.m_128456_() ? null : kidnapped;
        encounter.kidnappedCopyId = maze.kidnappedCopyId();
        encounter.playerProvoked = playerProvoked;
        // Lamp positions are kept as packed longs so onDoorOpened can light them later from the
        // saved encounter.
        encounter.lampPositions = maze.litLampPositions().stream()
                .mapToLong(BlockPos::m_121878_).toArray();
        encounter.lightsOn = false;
        // Only the first narrow-corridor point is kept; when there is none, corridorX stays 0,
        // which debugCorridor treats as no corridor.
        if (!maze.narrowCorridorPoints().isEmpty()) {
            double[] corridor = maze.narrowCorridorPoints().get(0);
            encounter.corridorX = corridor[0];
            encounter.corridorY = corridor[1];
            encounter.corridorZ = corridor[2];
            encounter.corridorYaw = maze.narrowCorridorYaw();
        }

        // the first copy spawns in a random maze cell
        BlockPos copySpawn = maze.randomSpawnCell(level.m_213780_());
        Villager copy = buildCopy(level, encounter,
                copySpawn.m_123341_() + 0.5D, copySpawn.m_123342_(), copySpawn.m_123343_() + 0.5D,
                level.m_213780_().m_188501_() * 360.0F, false);
        // The player is still untouched at this point and the original gets its carried villager
        // and provoked flag back, so failing here only leaves the built maze for the release step
        // to clear.
        if (copy == null) {
            if (!kidnapped.m_128456_()) original.getPersistentData().m_128365_(KIDNAPPED_KEY, kidnapped);
            if (playerProvoked) original.getPersistentData().m_128379_(PROVOKED_KEY, true);
            return false;
        }

        // portal effect where the player and the psycho vanish
        if (player.m_9236_() instanceof ServerLevel playerLevel) {
            playTeleportEffect(playerLevel, player.m_20185_(), player.m_20186_() + 1D, player.m_20189_());
        }
        if (original.m_9236_() instanceof ServerLevel originalLevel) {
            playTeleportEffect(originalLevel, original.m_20185_(), original.m_20186_() + 1D, original.m_20189_());
        }
        // Curios and cosmetic armor are saved and cleared before the main inventory is cleared;
        // restoreInventory puts them back in the same pairing.
        encounter.curios = LabyrinthExtraInventory.saveAndClearCurios(player);
        encounter.cosmeticArmor = LabyrinthExtraInventory.saveAndClearCosmeticArmor(player);

        // Resets the player for the chase: empty inventory and cursor, changes sent to the client,
        // effects and fire cleared, full health, food 20 with saturation 5, full air, no velocity
        // and no fall distance.
        player.m_150109_().m_6211_();
        player.f_36096_.m_142503_(ItemStack.f_41583_);
        player.f_36095_.m_38946_();
        player.m_21219_();
        player.m_20095_();
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5F);
        player.m_20301_(player.m_6062_());
        player.m_20334_(0, 0, 0);
        player.f_19789_ = 0;

        // From here on the original exists only as encounter.originalNbt until recreateOriginal
        // brings it back.
        original.m_146870_();
        player.m_8999_(level, maze.startX(), maze.startY(), maze.startZ(), maze.startYaw(), 0F);
        // Velocity and fall distance are zeroed again after the teleport, so the arrival causes no
        // damage or drift.
        player.m_20334_(0, 0, 0);
        player.f_19789_ = 0;
        // Swept a second time after the player arrives, in addition to the sweep before the
        // teleport.
        LabyrinthMaze.clearDroppedItems(level);
        BloodManager.syncToPlayers(level);

        playTeleportEffect(level, player.m_20185_(), player.m_20186_() + 1D, player.m_20189_());
        playTeleportEffect(level, copySpawn.m_123341_() + 0.5D, copySpawn.m_123342_() + 1D, copySpawn.m_123343_() + 0.5D);
        // The copy enters the world only here, after the player is inside, so its forced attack
        // targets a player already in the maze.
        activateCopy(level, copy, player);
        encounter.copyId = copy.m_20148_();
        encounter.copyIds.add(copy.m_20148_());
        // Besides timing the first extra spawn, nextSpawnAt minus 600 gives tick the encounter's
        // start tick for the startup window.
        encounter.nextSpawnAt = player.f_8924_.m_129783_().m_46467_() + EXTRA_SPAWN_INTERVAL_TICKS;

        // Only stored after every step has succeeded, so tick and the resolve paths never see a
        // half-built encounter; m_77762_ marks the data for saving.
        data.encounters().put(player.m_20148_(), encounter);
        data.m_77762_();
        player.m_6330_(ModSounds.JUMPSCARE.get(), SoundSource.AMBIENT, 1.0F, 0.75F);
        showKidnappedMessages(player);
        return true;
    }

    /**
     * Builds but does not add the entity; callers pass it to activateCopy. Returns null if the
     * villager cannot be created or the stored NBT fails to load.
     */
    @Nullable
    private static Villager buildCopy(ServerLevel level, LabyrinthEncounter encounter,
                                      double x, double y, double z, float yaw, boolean reducedHealth) {
        Villager copy = EntityType.f_20492_.m_20615_(level);
        if (copy == null) return null;
        try {
            copy.m_20258_(encounter.originalNbt.m_6426_());
        } catch (Exception e) {
            LOGGER.warn("[Labyrinth] could not read the psycho NBT", e);
            return null;
        }
        // A fresh UUID keeps every copy apart from the original's id, which recreateOriginal
        // reuses, and from the other copies.
        copy.m_20084_(UUID.randomUUID());
        // Drops despawn, wanderer, death and laugh keys inherited from the original's NBT, so a
        // copy does not despawn, die as exploded or laugh on the original's schedule.
        copy.getPersistentData().m_128473_("pv_despawn_time");
        copy.getPersistentData().m_128473_("pv_purge_despawn_time");
        copy.getPersistentData().m_128473_("pv_wanderer");
        copy.getPersistentData().m_128473_(DEATH_KEY);
        copy.getPersistentData().m_128473_(LAUGH_NEXT_KEY);
        copy.getPersistentData().m_128473_(LAUGH_LAST_KEY);
        LabyrinthCopy.mark(copy);
        // Extra copies get base max health 6 and current health 6, while the first copy is healed
        // to its full inherited max.
        if (reducedHealth) {
            AttributeInstance maxHealth = copy.m_21051_(Attributes.f_22276_);
            if (maxHealth != null) maxHealth.m_22100_(LABYRINTH_COPY_HEALTH);
            copy.m_21153_((float) LABYRINTH_COPY_HEALTH);
        } else {
            copy.m_21153_(copy.m_21233_());
        }
        copy.m_7678_(x, y, z, yaw, 0F);
        return copy;
    }

    /**
     * The copy is added first, then every goal other than PsychoKillerGoal is removed, so it only
     * hunts the target.
     */
    private static void activateCopy(ServerLevel level, Villager copy, ServerPlayer target) {
        level.m_7967_(copy);
        // keep only the killer goal
        copy.f_21345_.m_262460_(goal -> !(goal instanceof PsychoKillerGoal));
        PsychoKillerGoal.forcePsychoAttack(copy, target);
    }

    /**
     * Runs every server tick. For each encounter it checks, in order, that the player is present,
     * the dimension, the startup window, the primary copy's death and the exit room, then spawns
     * copies; afterwards it fires due explosions and tries the chunk release.
     */
    public static void tick(MinecraftServer server) {
        LabyrinthSavedData data = LabyrinthSavedData.get(server.m_129783_());
        long now = server.m_129783_().m_46467_();

        // Keeps the used flag set while any encounter is live, so the later release always clears
        // leftovers and saves the chunks.
        if (!data.encounters().isEmpty()) {
            chunksUsed = true;
        }
        ServerLevel labyrinth = getLevel(server);
        // iterate a snapshot: resolving an encounter removes it from the map
        for (LabyrinthEncounter encounter : new ArrayList<>(data.encounters().values())) {
            ServerPlayer player = server.m_6846_().m_11259_(encounter.playerId);
            // An offline or dead player leaves the encounter in place; disconnect and respawn
            // handling end it instead.
            if (player == null || player.m_21224_() || player.m_213877_()) continue; // retried next tick

            // A player who left the dimension by any other means is sent back as an escape, with
            // no exit message.
            if (!LabyrinthDimension.isLabyrinth(player.m_9236_())) {
                resolveEscape(server, data, encounter, player, false);
                continue;
            }

            if (labyrinth == null) continue;

            // sweep dropped loot once per encounter
            if (!encounter.lootSwept) {
                LabyrinthMaze.clearDroppedItems(labyrinth);
                player.m_150109_().m_6211_();
                player.f_36096_.m_142503_(ItemStack.f_41583_);
                player.f_36095_.m_38946_();
                encounter.lootSwept = true;
            }

            // dead copies are not counted during the first ticks of the encounter
            long startedAt = encounter.nextSpawnAt - EXTRA_SPAWN_INTERVAL_TICKS;
            boolean startingUp = now - startedAt < EXIT_INVULNERABILITY_TICKS;
            boolean removed = false;
            if (!startingUp) {
                removed = encounter.copyIds.removeIf(id -> isCopyDead(labyrinth, id));
            }
            if (removed) data.m_77762_();
            // A zero high half means no primary copy was recorded, and the win then requires every
            // tracked copy to be gone.
            boolean primaryDead = encounter.copyId.getMostSignificantBits() != 0L
                    ? isCopyDead(labyrinth, encounter.copyId)
                    : encounter.copyIds.isEmpty();
            if (primaryDead && startingUp) primaryDead = false; // re-checked when the startup window ends
            if (primaryDead) {
                resolveWin(server, data, encounter, player);
                continue;
            }

            // The exit check comes after the win check, so killing the primary copy wins even on
            // the tick the player reaches the exit.
            if (encounter.isInExitRoom(player)) {
                resolveEscape(server, data, encounter, player, true);
                continue;
            }

            enforceCopyTargets(encounter, labyrinth, player);
            tickCopyLaughs(encounter, labyrinth, now);

            // The timer restarts every 600 ticks even at the cap or if building fails, so a full
            // set of copies delays the next spawn by a whole interval.
            if (now >= encounter.nextSpawnAt) {
                if (encounter.copyIds.size() < MAX_COPIES) {
                    // extra copies spawn inside the start room with reduced health
                    Villager extra = buildCopy(labyrinth, encounter,
                            encounter.spawnX, encounter.spawnY, encounter.spawnZ,
                            labyrinth.m_213780_().m_188501_() * 360.0F, true);
                    if (extra != null) {
                        activateCopy(labyrinth, extra, player);
                        encounter.copyIds.add(extra.m_20148_());
                    }
                }
                encounter.nextSpawnAt = now + EXTRA_SPAWN_INTERVAL_TICKS;
                data.m_77762_();
            }
        }

        // delayed head explosions of the original psychos after a win
        for (LabyrinthSavedData.PendingExplosion explosion : new ArrayList<>(data.pendingExplosions())) {
            if (now < explosion.explodeAt) continue;
            // A due entry is removed and saved before the level lookup, so a missing level or an
            // absent psycho drops the explosion instead of retrying.
            data.pendingExplosions().remove(explosion);
            data.m_77762_();

            ServerLevel level = server.m_129880_(explosion.dimension);
            if (level == null) continue;
            // Loads the chunk at the stored position so the UUID lookup can find the psycho if it
            // sits there.
            level.m_46745_(BlockPos.m_274561_(explosion.x, explosion.y, explosion.z));
            Entity entity = level.m_8791_(explosion.psychoId);
            if (entity instanceof Villager psycho) {
                explodeHead(level, psycho, explosion);
            }
        }

        // Called every tick and returns at once while nothing is pending or the flag is already
        // cleared.
        releaseLabyrinthChunks(server, data);
    }

    /**
     * Outside the labyrinth the encounter just ends as an escape; inside, it ends as a loss, and
     * the player is killed even if the loss could not do it.
     */
    public static void onPlayerDisconnect(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        LabyrinthSavedData data = LabyrinthSavedData.get(server.m_129783_());
        LabyrinthEncounter encounter = data.encounters().get(player.m_20148_());
        if (encounter == null) return;
        if (!LabyrinthDimension.isLabyrinth(player.m_9236_())) {
            resolveEscape(server, data, encounter, player, false);
            return;
        }
        // leaving the server inside the labyrinth counts as losing the chase
        resolveLoss(server, data, encounter, player, true);
        // make sure the player dies in any case
        if (!player.m_21224_()) {
            // Fallback death: resolveLoss only kills when the original could be recreated, so this
            // makes sure a player who logs out in the maze still dies.
            player.m_6469_(player.m_269291_().m_287172_(), Float.MAX_VALUE);
        }
    }

    /**
     * Once no encounter or head explosion is pending, clears the maze leftovers,
     * saves the maze chunks if the maze was used and stops force-loading them.
     */
    private static void releaseLabyrinthChunks(MinecraftServer server, LabyrinthSavedData data) {
        // Releases only after all encounters and head explosions are done; with chunksUsed set it
        // clears leftovers, marks the 6 by 6 chunks from -1 to 4 on both axes as unsaved (36
        // chunks) and saves the chunk source before unforcing.
        if (!chunksMayBeForced) return;
        if (!data.encounters().isEmpty() || !data.pendingExplosions().isEmpty()) return;
        ServerLevel labyrinth = getLevel(server);
        if (labyrinth == null) return;
        if (chunksUsed) {
            LabyrinthMaze.clearLeftovers(labyrinth);
            for (int cx = -1; cx <= 4; cx++) {
                for (int cz = -1; cz <= 4; cz++) {
                    labyrinth.m_6325_(cx, cz).m_8092_(true);
                }
            }
            labyrinth.m_7726_().m_8419_(true);
            chunksUsed = false;
        }
        LabyrinthMaze.unforceChunks(labyrinth);
        // Stays false until start or onServerStarted sets it again, so later ticks skip the
        // release.
        chunksMayBeForced = false;
    }

    /**
     * Sets the flag so the first tick after server start with no encounter or explosion runs the
     * unforce step once, whatever state the world was saved in.
     */
    public static void onServerStarted() {
        chunksMayBeForced = true;
    }

    /**
     * Makes every living copy keep chasing the player.
     */
    private static void enforceCopyTargets(LabyrinthEncounter encounter, ServerLevel labyrinth, ServerPlayer player) {
        for (UUID id : encounter.copyIds) {
            Entity entity = labyrinth.m_8791_(id);
            if (!(entity instanceof Villager copy)) continue;
            if (copy.m_213877_() || copy.m_21224_()) continue;
            PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(copy);
            if (goal != null && goal.getCurrentTarget() == player && goal.isChasing()) continue;
            PsychoKillerGoal.forcePsychoAttack(copy, player);
        }
    }

    /**
     * Runs once every 20 ticks. A copy with no scheduled laugh gets a random delay first; a due
     * laugh within the cooldown is pushed back, e.g. last 1000 and now 1040 set next to 1060.
     */
    private static void tickCopyLaughs(LabyrinthEncounter encounter, ServerLevel labyrinth, long now) {
        if (now % 20 != 0) return;
        for (UUID id : encounter.copyIds) {
            Entity entity = labyrinth.m_8791_(id);
            if (!(entity instanceof Villager copy)) continue;
            long next = copy.getPersistentData().m_128454_(LAUGH_NEXT_KEY);
            if (next == 0L) {
                copy.getPersistentData().m_128356_(LAUGH_NEXT_KEY, now + randomLaughDelay(copy));
                continue;
            }
            if (now < next) continue;
            long last = copy.getPersistentData().m_128454_(LAUGH_LAST_KEY);
            if (now < last + LAUGH_COOLDOWN_TICKS) {
                copy.getPersistentData().m_128356_(LAUGH_NEXT_KEY, last + LAUGH_COOLDOWN_TICKS);
                continue;
            }
            playCopyLaugh(copy, now);
        }
    }

    /**
     * Hits on non-copies are ignored. Uses the main level's time when the copy has a server,
     * matching the clock tick passes in, so cooldown stamps from both sources compare.
     */
    public static void onCopyHit(Villager copy) {
        if (!LabyrinthCopy.isCopy(copy)) return;
        long now = copy.m_20194_() == null ? copy.m_9236_().m_46467_() : copy.m_20194_().m_129783_().m_46467_();
        long last = copy.getPersistentData().m_128454_(LAUGH_LAST_KEY);
        if (now < last + LAUGH_COOLDOWN_TICKS) return;
        playCopyLaugh(copy, now);
    }

    /**
     * Each laugh records its tick and schedules the next one 100 to 600 ticks later.
     */
    private static void playCopyLaugh(Villager copy, long now) {
        ServerSoundUtil.makePsychoLaugh(copy);
        copy.getPersistentData().m_128356_(LAUGH_LAST_KEY, now);
        copy.getPersistentData().m_128356_(LAUGH_NEXT_KEY, now + randomLaughDelay(copy));
    }

    /**
     * The bound is 600 - 100 + 1 = 501, giving 0..500, so the result ranges from 100 to 600
     * inclusive.
     */
    private static int randomLaughDelay(Villager copy) {
        return LAUGH_MIN_TICKS + copy.m_217043_().m_188503_(LAUGH_MAX_TICKS - LAUGH_MIN_TICKS + 1);
    }

    /**
     * Spawns 48 block particles at about head height (y + 1.4) with two sounds, then unfreezes and
     * kills the psycho.
     */
    private static void explodeHead(ServerLevel level, Villager psycho, LabyrinthSavedData.PendingExplosion explosion) {
        double x = psycho.m_20185_();
        double y = psycho.m_20186_() + 1.4D;
        double z = psycho.m_20189_();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                x, y, z, 48, 0.4D, 0.4D, 0.4D, 0.15D);
        level.m_5594_(null, psycho.m_20183_(), SoundEvents.f_12388_, SoundSource.HOSTILE, 1.0F, 0.6F);
        level.m_5594_(null, psycho.m_20183_(), SoundEvents.f_215708_, SoundSource.HOSTILE, 1.0F, 0.7F);

        // undo the freeze applied on win so the psycho can die
        psycho.m_20331_(false);
        // These are the same setters resolveWin turns on; all four are turned off again before the
        // killing damage.
        psycho.m_21557_(false);
        psycho.m_20242_(false);
        psycho.m_20225_(false);
        // DEATH_KEY marks the death for isPendingDeath, and the clients tracking the psycho get a
        // HeadExplosionPacket.
        psycho.getPersistentData().m_128379_(DEATH_KEY, true);
        psycho.getPersistentData().m_128379_("pv_killed_by_psycho", true);
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> psycho),
                new HeadExplosionPacket(psycho.m_20148_()));
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(explosion.playerId);
        // The kill is credited to the winning player if still online; otherwise it uses a damage
        // source not tied to any player.
        DamageSource source = player != null
                ? level.m_269111_().m_269075_(player)
                : level.m_269111_().m_287172_();
        psycho.m_6469_(source, Float.MAX_VALUE);
        // If the maximal damage did not kill it, the psycho is killed directly, so the explosion
        // always ends in death.
        if (psycho.m_6084_()) psycho.m_6074_();
    }

    /**
     * Discards any copy still found, then clears the id list even without a level, so the
     * encounter never keeps stale ids.
     */
    private static void discardCopies(ServerLevel labyrinth, LabyrinthEncounter encounter) {
        if (labyrinth != null) {
            for (UUID id : encounter.copyIds) {
                Entity copy = labyrinth.m_8791_(id);
                if (copy != null) copy.m_146870_();
            }
        }
        encounter.copyIds.clear();
    }

    /**
     * A copy counts as dead when the lookup finds nothing, when it was removed or when it is
     * dying.
     */
    private static boolean isCopyDead(ServerLevel level, UUID id) {
        Entity copy = level.m_8791_(id);
        return copy == null || copy.m_213877_()
                || (copy instanceof LivingEntity living && living.m_21224_());
    }

    /**
     * The zero UUID means no kidnapped copy; it is reset afterwards so later checks see none.
     */
    private static void discardKidnapped(ServerLevel labyrinth, LabyrinthEncounter encounter) {
        if (labyrinth != null && encounter.kidnappedCopyId.getMostSignificantBits() != 0L) {
            Entity copy = labyrinth.m_8791_(encounter.kidnappedCopyId);
            if (copy != null) copy.m_146870_();
        }
        encounter.kidnappedCopyId = new UUID(0L, 0L);
    }

    /**
     * Must be read before discardKidnapped, which removes the copy and zeroes the id; resolveWin
     * and resolveEscape keep this order.
     */
    private static boolean isKidnappedReleased(ServerLevel labyrinth, LabyrinthEncounter encounter) {
        if (labyrinth == null || encounter.kidnappedCopyId.getMostSignificantBits() == 0L) return false;
        Entity copy = labyrinth.m_8791_(encounter.kidnappedCopyId);
        return copy instanceof Villager villager && villager.getPersistentData().m_128471_(KIDNAPPED_RELEASED_KEY);
    }

    /**
     * Gives the psycho back a copy of the carried villager, so a later encounter with it rebuilds
     * the captive in the maze.
     */
    private static void returnKidnappedToPsycho(LabyrinthEncounter encounter, @Nullable Villager original) {
        if (original == null) return;
        if (encounter.kidnappedVillager != null && !encounter.kidnappedVillager.m_128456_()) {
            original.getPersistentData().m_128365_(KIDNAPPED_KEY, encounter.kidnappedVillager.m_6426_());
        }
    }

    /**
     * Respawns the captive at a random point 1 to 3 blocks from the original's position: angle 0
     * with a roll of 0.5 gives distance 2, so x = originalX + 2 and z = originalZ.
     */
    private static void restoreKidnapped(ServerLevel level, LabyrinthEncounter encounter) {
        if (encounter.kidnappedVillager == null || encounter.kidnappedVillager.m_128456_()) return;
        Villager villager = EntityType.f_20492_.m_20615_(level);
        if (villager == null) return;
        try {
            villager.m_20258_(encounter.kidnappedVillager.m_6426_());
        } catch (Exception e) {
            LOGGER.warn("[Labyrinth] could not restore the kidnapped villager", e);
            villager.m_146870_();
            return;
        }
        // A new UUID, full health and cleared kidnap keys; the rescued flag and the thank-you
        // quote are set before it enters the world.
        villager.m_20084_(UUID.randomUUID());
        villager.m_21153_(villager.m_21233_());
        villager.m_21557_(false);
        villager.m_21530_();
        villager.getPersistentData().m_128473_(KIDNAPPED_TAG);
        villager.getPersistentData().m_128473_(KIDNAPPED_RELEASED_KEY);
        villager.getPersistentData().m_128379_(RESCUED_VILLAGER_KEY, true);
        VillagerData.grantQuote(villager, QUOTE_RESCUED_VILLAGER);
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double distance = 1.0D + level.f_46441_.m_188500_() * 2.0D;
        double x = encounter.originalX + Math.cos(angle) * distance;
        double z = encounter.originalZ + Math.sin(angle) * distance;
        double y = safeReturnY(level, x, encounter.originalY, z);
        villager.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        level.m_7967_(villager);
        playEntityTeleportEffect(villager);
        // briefly invulnerable after the return
        villager.m_20331_(true);
        EventListener.runLater(new TickTask(level.m_7654_().m_129921_() + 60, () -> villager.m_20331_(false)));
    }

    /**
     * Tries the block at y and up to 2 above it and returns the first whose own position and the
     * one above are empty; if base is blocked but base + 1 and base + 2 are free, base + 1 is
     * used, and if none fits the given y is returned.
     */
    private static double safeReturnY(ServerLevel level, double x, double y, double z) {
        BlockPos base = BlockPos.m_274561_(x, y, z);
        for (int offset = 0; offset <= 2; offset++) {
            BlockPos pos = base.m_6630_(offset);
            if (level.m_46859_(pos) && level.m_46859_(pos.m_7494_())) {
                return pos.m_123342_();
            }
        }
        return y;
    }

    /**
     * Records the player as the psycho's kill and puts the psycho into its
     * post-kill rest.
     */
    private static void applyPostKillRest(Villager psycho, ServerPlayer player) {
        long now = psycho.m_9236_().m_46467_();
        PsychoDataUtil.recordPsychoKill(psycho, player);
        psycho.getPersistentData().m_128356_("psycho_last_kill_tick", now);
        // Adds a killer goal at priority 2 if the psycho lacks one, so the player-kill rest can be
        // applied.
        PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(psycho);
        if (goal == null) {
            goal = new PsychoKillerGoal(psycho);
            psycho.f_21345_.m_25352_(2, goal);
        }
        goal.applyPlayerKillRest(player);
    }

    /**
     * Moves the psycho onto its home bed, or the nearest bed within 64 blocks.
     * Returns false when no bed is found.
     */
    private static boolean teleportPsychoToBed(Villager psycho) {
        if (!(psycho.m_9236_() instanceof ServerLevel level)) return false;
        BlockPos bed = null;
        // The home memory is used only when it is in the psycho's current dimension; otherwise the
        // nearest bed point of interest within 64 blocks is taken, whether occupied or not.
        GlobalPos home = psycho.m_6274_()
                .m_21952_(MemoryModuleType.f_26359_).orElse(null);
        if (home != null && home.m_122640_() == level.m_46472_()) {
            bed = home.m_122646_();
        } else {
            bed = level.m_8904_()
                    .m_27192_(poi -> poi.m_203565_(PoiTypes.f_218060_),
                            psycho.m_20183_(), 64, PoiManager.Occupancy.ANY)
                    .orElse(null);
        }
        if (bed == null) return false;
        // Loads the bed's chunk, then centers the psycho on the block with y + 0.5625, i.e. 9/16
        // of a block up.
        level.m_46745_(bed);
        psycho.m_7678_(bed.m_123341_() + 0.5D, bed.m_123342_() + 0.5625D, bed.m_123343_() + 0.5D,
                psycho.m_146908_(), psycho.m_146909_());
        return true;
    }

    /**
     * Ends the encounter as a win: the rescue state is read first, the maze is emptied, and the
     * player is restored and sent back; the original returns frozen with a pending explosion in 60
     * ticks.
     */
    private static void resolveWin(MinecraftServer server, LabyrinthSavedData data,
                                   LabyrinthEncounter encounter, ServerPlayer player) {
        ServerLevel labyrinth = getLevel(server);
        boolean kidnappedRescued = isKidnappedReleased(labyrinth, encounter);
        discardCopies(labyrinth, encounter);
        discardKidnapped(labyrinth, encounter);
        if (labyrinth != null) {
            LabyrinthMaze.clearLeftovers(labyrinth);
        }
        // Items come back while the player is still in the maze, before the teleport.
        restoreInventory(player, encounter);

        ServerLevel returnLevel = server.m_129880_(encounter.returnDimension);
        if (returnLevel == null) returnLevel = server.m_129783_();
        playEntityTeleportEffect(player);
        player.m_8999_(returnLevel, encounter.returnX, encounter.returnY, encounter.returnZ,
                encounter.returnYaw, encounter.returnPitch);
        player.m_20334_(0, 0, 0);
        player.f_19789_ = 0;
        playEntityTeleportEffect(player);

        // The original psycho returns frozen and its head explodes after a delay.
        ServerLevel originalLevel = server.m_129880_(encounter.originalDimension);
        // If the original's dimension is gone, it falls back to the player's return level, which
        // itself falls back to the main level.
        if (originalLevel == null) originalLevel = returnLevel;
        if (kidnappedRescued) {
            restoreKidnapped(originalLevel, encounter);
            PlayerProgressManager.grantEventQuote(player, QUOTE_RESCUE);
        }
        Villager original = recreateOriginal(originalLevel, encounter, true);
        if (original != null) {
            playEntityTeleportEffect(original);
            // Freezes the original with four flags, which explodeHead turns off again, and syncs
            // its psycho state to the winner.
            original.m_20331_(true);
            original.m_21557_(true);
            original.m_20225_(true);
            original.m_20242_(true);
            PsychoCapabilitySyncPacket.sendToPlayer(player, original, true, null);
            data.pendingExplosions().add(new LabyrinthSavedData.PendingExplosion(
                    original.m_20148_(), originalLevel.m_46472_(),
                    original.m_20185_(), original.m_20186_(), original.m_20189_(),
                    server.m_129783_().m_46467_() + HEAD_EXPLOSION_DELAY_TICKS,
                    player.m_20148_()));
        }

        // Removed last, so tick and the disconnect handler never see a half-resolved encounter.
        data.encounters().remove(encounter.playerId);
        data.m_77762_();
        player.m_6330_(ModSounds.CHASE_END.get(), SoundSource.AMBIENT, 1.0F, 1.0F);
    }

    /**
     * Ends the encounter as a loss; with kill set it then kills the player with the recreated
     * original as the damage source, and puts the original into its player-kill rest.
     */
    private static void resolveLoss(MinecraftServer server, LabyrinthSavedData data,
                                    LabyrinthEncounter encounter, ServerPlayer player, boolean kill) {
        ServerLevel labyrinth = getLevel(server);
        discardCopies(labyrinth, encounter);
        discardKidnapped(labyrinth, encounter);
        if (labyrinth != null) {
            LabyrinthMaze.clearLeftovers(labyrinth);
        }
        restoreInventory(player, encounter);

        ServerLevel returnLevel = server.m_129880_(encounter.returnDimension);
        if (returnLevel == null) returnLevel = server.m_129783_();
        ServerLevel originalLevel = server.m_129880_(encounter.originalDimension);
        if (originalLevel == null) originalLevel = returnLevel;

        // A player already dying is left where they are; only a living player is sent back before
        // the kill.
        if (!player.m_21224_()) {
            playEntityTeleportEffect(player);
            player.m_8999_(returnLevel, encounter.returnX, encounter.returnY, encounter.returnZ,
                    encounter.returnYaw, encounter.returnPitch);
            player.m_20334_(0, 0, 0);
            player.f_19789_ = 0;
            playEntityTeleportEffect(player);
        }
        Villager original = recreateOriginal(originalLevel, encounter, false);
        if (original != null) {
            playEntityTeleportEffect(original);
            original.m_21153_(original.m_21233_());
            // On a loss the psycho keeps its captive, since nobody rescued it.
            returnKidnappedToPsycho(encounter, original);
        }
        // The encounter is removed before the scripted kill, so nothing on the damage path finds
        // it.
        data.encounters().remove(encounter.playerId);
        data.m_77762_();
        if (kill && original != null && !player.m_21224_()) {
            // Hurt immunity is cleared so the maximal damage is not ignored; scriptedLoss makes
            // tryTrigger skip the nested hurt event, and the finally block clears the flag even if
            // damage throws.
            player.f_19802_ = 0;
            scriptedLoss = true;
            try {
                player.m_6469_(returnLevel.m_269111_().m_269333_(original), Float.MAX_VALUE);
                // If the damage did not kill the player, health is set to 0 and death is run with
                // the same source.
                if (!player.m_21224_()) {
                    player.m_21153_(0F);
                    player.m_6667_(returnLevel.m_269111_().m_269333_(original));
                }
            } finally {
                scriptedLoss = false;
            }
        }
        if (original != null) {
            // the psycho rests as after a player kill
            PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(original);
            if (goal == null) {
                goal = new PsychoKillerGoal(original);
                original.f_21345_.m_25352_(2, goal);
            }
            goal.applyPlayerKillRest(player);
        }
    }

    /**
     * Called when the player opens a door in the labyrinth: once per encounter,
     * the maze lamps are lit a second later.
     */
    public static void onDoorOpened(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        if (!LabyrinthDimension.isLabyrinth(level)) return;
        LabyrinthSavedData data = LabyrinthSavedData.get(player.f_8924_.m_129783_());
        LabyrinthEncounter encounter = data.encounters().get(player.m_20148_());
        if (encounter == null || encounter.lightsOn) return;
        encounter.lightsOn = true;
        data.m_77762_();
        EventListener.runLater(new TickTask(player.f_8924_.m_129921_() + 20, () -> lightLamps(level, encounter, player)));
    }

    /**
     * Each lamp is set to its lit state and a second block is placed beside it, both with flag 3,
     * and lighting is rechecked at the lamp and one neighbor so the light shows at once.
     */
    private static void lightLamps(ServerLevel level, LabyrinthEncounter encounter, ServerPlayer player) {
        for (long packed : encounter.lampPositions) {
            BlockPos lamp = BlockPos.m_122022_(packed);
            level.m_7731_(lamp, Blocks.f_50261_.m_49966_()
                    .m_61124_(RedstoneLampBlock.f_55654_, true), 3);
            level.m_7731_(lamp.m_7494_(), Blocks.f_50330_.m_49966_(), 3);
            level.m_5518_().m_7174_(lamp);
            level.m_5518_().m_7174_(lamp.m_7495_());
        }
    }

    /**
     * Ends the encounter without a winner; reachedExit is true only from tick's exit-room check,
     * which is the only case that sends the taunt.
     */
    private static void resolveEscape(MinecraftServer server, LabyrinthSavedData data,
                                      LabyrinthEncounter encounter, ServerPlayer player, boolean reachedExit) {
        ServerLevel labyrinth = getLevel(server);
        boolean kidnappedRescued = isKidnappedReleased(labyrinth, encounter);
        discardCopies(labyrinth, encounter);
        discardKidnapped(labyrinth, encounter);
        if (labyrinth != null) {
            LabyrinthMaze.clearLeftovers(labyrinth);
        }
        restoreInventory(player, encounter);

        ServerLevel returnLevel = server.m_129880_(encounter.returnDimension);
        if (returnLevel == null) returnLevel = server.m_129783_();

        // A dying player is not teleported, but health, food, fire and motion are still reset
        // below.
        boolean alreadyDying = player.m_21224_();
        if (!alreadyDying) {
            playEntityTeleportEffect(player);
            player.m_8999_(returnLevel, encounter.returnX, encounter.returnY, encounter.returnZ,
                    encounter.returnYaw, encounter.returnPitch);
            playEntityTeleportEffect(player);
        }
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5F);
        player.m_20095_();
        player.m_20334_(0, 0, 0);
        player.f_19789_ = 0;

        if (reachedExit) {
            String message = player.m_217043_().m_188499_()
                    ? "chat.psycho_villagers.labyrinth.not_done"
                    : "chat.psycho_villagers.labyrinth.cant_kill_me";
            sendKidnapperMessage(player, message);
        }

        ServerLevel originalLevel = server.m_129880_(encounter.originalDimension);
        if (originalLevel == null) originalLevel = returnLevel;
        if (kidnappedRescued) {
            restoreKidnapped(originalLevel, encounter);
            PlayerProgressManager.grantEventQuote(player, QUOTE_RESCUE);
        }
        Villager original = recreateOriginal(originalLevel, encounter, false);
        if (original != null) {
            original.m_21153_(original.m_21233_());
            // When the captive was rescued it is not handed back, so it exists only once, next to
            // the original's old spot.
            if (!kidnappedRescued) returnKidnappedToPsycho(encounter, original);
            // A provoked kidnapper keeps chasing the player; otherwise it goes back to bed.
            boolean sentHome = !encounter.playerProvoked && teleportPsychoToBed(original);
            playEntityTeleportEffect(original);
            if (sentHome) {
                applyPostKillRest(original, player);
            } else {
                PsychoKillerGoal.forcePsychoAttack(original, player);
                player.f_19802_ = EXIT_INVULNERABILITY_TICKS;
            }
        }
        data.encounters().remove(encounter.playerId);
        data.m_77762_();
        player.m_6330_(ModSounds.CHASE_END.get(), SoundSource.AMBIENT, 1.0F, 1.0F);
    }

    /**
     * Ends the encounter of a player who died in the labyrinth: clears the maze,
     * brings back the original psycho and gives the saved inventory to the
     * respawned player.
     */
    public static void handleDeathInLabyrinth(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        MinecraftServer server = newPlayer.f_8924_;
        LabyrinthSavedData data = LabyrinthSavedData.get(server.m_129783_());
        LabyrinthEncounter encounter = data.encounters().remove(oldPlayer.m_20148_());
        if (encounter == null) return;

        ServerLevel labyrinth = getLevel(server);
        discardCopies(labyrinth, encounter);
        discardKidnapped(labyrinth, encounter);
        if (labyrinth != null) {
            LabyrinthMaze.clearLeftovers(labyrinth);
        }

        ServerLevel originalLevel = server.m_129880_(encounter.originalDimension);
        if (originalLevel == null) originalLevel = server.m_129783_();
        Villager original = recreateOriginal(originalLevel, encounter, false);
        if (original != null) {
            playEntityTeleportEffect(original);
        }
        // Called even when the original is null, which returnKidnappedToPsycho ignores.
        returnKidnappedToPsycho(encounter, original);

        playEntityTeleportEffect(newPlayer);
        restoreInventory(newPlayer, encounter);
        data.m_77762_();
    }

    @Nullable
    private static Villager recreateOriginal(ServerLevel level, LabyrinthEncounter encounter, boolean chasing) {
        if (encounter.originalNbt.m_128456_()) return null;
        Villager villager = EntityType.f_20492_.m_20615_(level);
        if (villager == null) return null;
        try {
            villager.m_20258_(encounter.originalNbt.m_6426_());
        } catch (Exception e) {
            LOGGER.warn("[Labyrinth] could not recreate the original psycho", e);
            return null;
        }
        villager.m_20084_(encounter.originalId);
        villager.m_7678_(encounter.originalX, encounter.originalY, encounter.originalZ,
                encounter.originalYaw, encounter.originalPitch);
        villager.m_21153_(villager.m_21233_());
        // Removes despawn timers, DEATH_KEY and the "pv_labyrinth_copy" key, so they do not carry
        // over from the stored NBT.
        villager.getPersistentData().m_128473_("pv_despawn_time");
        villager.getPersistentData().m_128473_("pv_purge_despawn_time");
        villager.getPersistentData().m_128473_(DEATH_KEY);
        villager.getPersistentData().m_128473_("pv_labyrinth_copy");
        level.m_7967_(villager);
        // Used by resolveWin: the capability is set to chasing with no target.
        if (chasing) {
            villager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(capability -> {
                capability.setChasing(true);
                capability.setTargetUUID(null);
            });
        }
        return villager;
    }

    /**
     * Clears before loading, so the saved items replace rather than merge; a null cursor restores
     * an empty stack.
     */
    private static void restoreInventory(ServerPlayer player, LabyrinthEncounter encounter) {
        player.m_150109_().m_6211_();
        player.m_150109_().m_36035_(encounter.inventory);
        ItemStack carried = ItemStack.f_41583_;
        if (encounter.cursor != null) carried = ItemStack.m_41712_(encounter.cursor);
        player.f_36096_.m_142503_(carried);
        player.f_36095_.m_38946_();
        LabyrinthExtraInventory.restoreCurios(player, encounter.curios);
        LabyrinthExtraInventory.restoreCosmeticArmor(player, encounter.cosmeticArmor);
    }

    /**
     * Whether the entity is dying from a labyrinth head explosion.
     */
    public static boolean isPendingDeath(Entity entity) {
        // Null-safe; a missing key reads false.
        return entity != null && entity.getPersistentData().m_128471_(DEATH_KEY);
    }

    /**
     * Debug entry that skips canStart's player checks; if no kidnapper is within 64 blocks, a new
     * kidnapper is spawned at the player's position. Returns 1 on start, else 0.
     */
    public static int debugEnter(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            return 0;
        }
        Villager original = findNearestKidnapper(player);
        if (original == null) {
            original = EntityType.f_20492_.m_20615_(player.m_284548_());
            if (original == null) return 0;
            original.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
            PsychoDataUtil.setPsycho(original, PsychoType.KIDNAPPER);
            player.m_284548_().m_7967_(original);
        }
        return start(player, original) ? 1 : 0;
    }

    public static int debugCorridor(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            return 0;
        }
        LabyrinthSavedData data = LabyrinthSavedData.get(player.f_8924_.m_129783_());
        LabyrinthEncounter encounter = data.encounters().get(player.m_20148_());
        // corridorX of 0 means start found no narrow corridor point.
        if (encounter == null || encounter.corridorX == 0D) return 0;
        ServerLevel level = getLevel(player.f_8924_);
        if (level == null) return 0;
        player.m_8999_(level, encounter.corridorX, encounter.corridorY, encounter.corridorZ,
                encounter.corridorYaw, player.m_146909_());
        player.m_20334_(0, 0, 0);
        return 1;
    }

    /**
     * Ends the player's encounter as an escape without the exit taunt; returns 0 if there is none.
     */
    public static int debugLeave(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            return 0;
        }
        LabyrinthSavedData data = LabyrinthSavedData.get(player.f_8924_.m_129783_());
        LabyrinthEncounter encounter = data.encounters().get(player.m_20148_());
        if (encounter == null) return 0;
        resolveEscape(player.f_8924_, data, encounter, player, false);
        return 1;
    }

    /**
     * Ends the player's encounter as an escape, which puts the saved inventory back.
     */
    public static int restoreInventoryCommand(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            return 0;
        }
        LabyrinthSavedData data = LabyrinthSavedData.get(player.f_8924_.m_129783_());
        LabyrinthEncounter encounter = data.encounters().get(player.m_20148_());
        // Without an encounter there is no saved inventory, so the command reports failure.
        if (encounter == null) {
            source.m_81352_(Component.m_237115_("commands.psycho_villagers.no_saved_inventory"));
            return 0;
        }
        resolveEscape(player.f_8924_, data, encounter, player, false);
        source.m_288197_(() -> Component.m_237115_("commands.psycho_villagers.inventory_restored"), false);
        return 1;
    }

    @Nullable
    private static Villager findNearestKidnapper(ServerPlayer player) {
        Villager nearest = null;
        double best = Double.MAX_VALUE;
        for (Villager villager : player.m_9236_().m_6443_(Villager.class,
                player.m_20191_().m_82400_(64.0), v -> PsychoDataUtil.isPsycho(v)
                        && PsychoDataUtil.getPsychoType(v) == PsychoType.KIDNAPPER)) {
            double distance = villager.m_20280_(player);
            if (distance < best) {
                best = distance;
                nearest = villager;
            }
        }
        return nearest;
    }
}
