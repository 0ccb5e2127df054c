/*
 * Plays client-side sounds requested by entity id and sound id. play looks the id up in a static
 * handler table, and falls back to a lookup in the Forge sound registry when the id is not in the
 * table. The handlers share static state: per-entity laugh times, one long-jumpscare cooldown, one
 * echo-scream cooldown, and the chase music state. That chase state is the set of chasing entity
 * ids, a single looping instance and a keepalive deadline. Chase start, keepalive and end messages
 * update it, the loop stops itself once the deadline passes without a keepalive, and
 * resetChaseAudio clears it silently.
 */
package io.github.valtetor.psychovillagers.client;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.util.Chance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientSoundUtil {
    /**
     * Time of the last long jumpscare in epoch ms; starting at zero lets the first one pass the
     * cooldown check.
     */
    private static long lastJumpscareSoundMs = 0;
    /**
     * A shared 15 s window. It is the long-jumpscare cooldown (ten times longer, 150 s, during a
     * purge), and also how far each chase start, keepalive, or end with chasers left pushes the
     * chase deadline ahead.
     */
    private static final long JUMPSCARE_AND_HORROR_COOLDOWN_MS = 15_000;

    /**
     * Time of each entity's last played laugh, keyed by entity id; this class only adds or
     * overwrites entries.
     */
    private static final Map<Integer, Long> lastLaughByEntity = new java.util.HashMap<>();
    private static final long LAUGH_COOLDOWN_MS = 750;

    // Chase helpers
    private static ChaseLoopSoundInstance activeChaseLoop = null;
    /**
     * Ids of entities currently chasing; an empty set means no chase, and the add that makes it
     * non-empty triggers the start stingers.
     */
    private static final Set<Integer> activeChasers = new HashSet<>();
    /**
     * Absolute deadline in epoch milliseconds; zero means no chase.
     */
    private static long chaseKeepaliveUntilMs = 0;

    /**
     * Both cooldowns are 1000 ms, so the purge and normal branches of the echo-scream check
     * currently behave the same.
     */
    private static final long ECHO_SCREAM_CD_PURGE = 1000;
    private static final long ECHO_SCREAM_CD = 1000;
    private static long lastEchoScreamMs = 0;

    public static final int ECHO_SCREAM_MIN_RANGE = 16;

    public static void play(int entityId, String soundId) {
        play(entityId, soundId, 1f, 1f);
    }

    // Sound handler functional interface
    @FunctionalInterface
    private interface SoundHandler {
        /**
         * Every handler receives the same arguments; several ignore world, now, volume or pitch.
         */
        void handle(int entityId, Minecraft mc, Level world, long now, float volume, float pitch);
    }

    /**
     * Dispatch table from sound id to handler, filled once in the static block below; ids missing
     * from it go to handleFallback.
     */
    private static final Map<String, SoundHandler> SOUND_HANDLERS = new HashMap<>();

    static {
        SOUND_HANDLERS.put(ModSounds.VILLAGER_PSYCHO_LAUGH_SOUND_ID, ClientSoundUtil::handleLaughSound);
        SOUND_HANDLERS.put(ModSounds.CHASE_START_ID, ClientSoundUtil::handleChaseStart);
        SOUND_HANDLERS.put(ModSounds.CHASE_LOOP_ID, ClientSoundUtil::handleChaseLoopKeepalive);
        SOUND_HANDLERS.put(ModSounds.CHASE_END_ID, ClientSoundUtil::handleChaseEnd);
        SOUND_HANDLERS.put(ModSounds.VILLAGER_OPEN_THE_NOOR_ID, ClientSoundUtil::handleOpenTheNoor);
        SOUND_HANDLERS.put(ModSounds.JUMPSCARE_LONG_ID, ClientSoundUtil::handleJumpscareLong);
        SOUND_HANDLERS.put(ModSounds.VILLAGER_HOW_BAD_IS_IT_ID, ClientSoundUtil::handleHowBadIsIt);
        SOUND_HANDLERS.put(ModSounds.VILLAGER_LET_ME_TELL_YOU_SOMETHING_ID, ClientSoundUtil::handleLetMeTellYou);
        SOUND_HANDLERS.put(ModSounds.PARANOIA_ID, ClientSoundUtil::handleParanoia);
        SOUND_HANDLERS.put(ModSounds.VILLAGER_ECHO_SCREAM_ID, ClientSoundUtil::handleEchoScream);
        SOUND_HANDLERS.put(ModSounds.SIREN_ID, ClientSoundUtil::handleSiren);
        SOUND_HANDLERS.put(ModSounds.KILL_ID, ClientSoundUtil::handleKill);
    }

    /**
     * Does nothing when no client world is loaded. now is read once here so every handler compares
     * its cooldown against the same timestamp.
     */
    public static void play(int entityId, String soundId, float volume, float pitch) {
        final var mc = Minecraft.m_91087_();
        final var world = mc.f_91073_;
        if (world == null) return;

        final var now = System.currentTimeMillis();

        var handler = SOUND_HANDLERS.get(soundId);
        if (handler != null) {
            handler.handle(entityId, mc, world, now, volume, pitch);
        } else {
            // Fallback for any unmapped sounds - try to play by ID
            handleFallback(entityId, soundId, volume, pitch);
        }
    }

    // ===== Sound Handler Methods =====
    private static void handleKill(int entityId, Minecraft minecraft, Level world, long now, float volume, float pitch) {
        // Plays at half the requested volume; pitch is 0.75 plus a quarter of Chance.rollFloat(),
        // so a roll of 0.4 gives 0.85, and the caller's pitch is ignored.
        playEntitySound(entityId, ModSounds.KILL.get(), 0.5f * volume, 0.75f + (Chance.rollFloat() * 0.25f));
    }

    private static void handleLaughSound(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        // Throttle per-entity laughs to avoid spam
        final var lastEntityLaugh = lastLaughByEntity.get(entityId);
        // A first laugh, or one at least 750 ms after this entity's last played laugh, goes
        // through. E.g. requests at 1000 and 1500 ms: the second is dropped since 500 < 750.
        final var shouldPlay = lastEntityLaugh == null || (now - lastEntityLaugh) >= LAUGH_COOLDOWN_MS;

        // Only this entity's own last laugh decides whether the cooldown has passed.
        if (shouldPlay) {
            // Allow through if it's a new entity or cooldown passed
            lastLaughByEntity.put(entityId, now);
            playEntitySound(entityId, ModSounds.VILLAGER_PSYCHO_LAUGH_SOUND.get());
        }
    }

    private static void handleChaseStart(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        // All three chase handlers do nothing when chase music is turned off in the config.
        if (!CommonConfig.PLAY_CHASE_MUSIC.get()) return;

        // Must be read before the add below, or it could never be true.
        boolean firstChaser = activeChasers.isEmpty();
        activeChasers.add(entityId);
        // Push the deadline 15 s ahead; the loop instance stops itself once the clock passes it.
        chaseKeepaliveUntilMs = now + JUMPSCARE_AND_HORROR_COOLDOWN_MS;

        if (firstChaser) {
            // Any leftover loop is stopped so the stingers start over a fresh loop; later chasers
            // skip this and the stingers.
            stopChaseLoop();
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119766_(ModSounds.CHASE_START.get(), 1.0F, 1.0F));
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119766_(ModSounds.JUMPSCARE.get(), 1.0F, 1.0F));
        }
        // For a second chaser the running loop is kept, since startChaseLoop returns early while
        // one is active.
        startChaseLoop(entityId);
    }

    private static void handleChaseLoopKeepalive(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        if (!CommonConfig.PLAY_CHASE_MUSIC.get()) return;

        // A keepalive can also register a chaser that never sent a start, and restarts an ended
        // loop without replaying the stingers.
        activeChasers.add(entityId);
        chaseKeepaliveUntilMs = now + JUMPSCARE_AND_HORROR_COOLDOWN_MS;
        ensureChaseLoop(entityId);
    }

    private static void handleChaseEnd(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        if (!CommonConfig.PLAY_CHASE_MUSIC.get()) return;

        // Removing an unknown id is harmless; the end stinger plays only when the set becomes
        // empty.
        activeChasers.remove(entityId);
        if (activeChasers.isEmpty()) {
            stopChaseLoopAndPlayEnd();
        } else {
            // Keep loop scheduled alive for remaining chasers
            chaseKeepaliveUntilMs = now + JUMPSCARE_AND_HORROR_COOLDOWN_MS;
        }
    }

    private static void handleOpenTheNoor(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        playEntitySound(entityId, ModSounds.VILLAGER_OPEN_THE_NOOR.get(), 0.5f * volume, pitch);
    }

    private static void handleJumpscareLong(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        if (!CommonConfig.PLAY_JUMPSCARE_SOUNDS.get()) return;

        // E.g. 15 000 ms normally, 150 000 ms during a purge. The timestamp is shared by all
        // entities, not kept per entity.
        long cooldownMs = PurgeConfig.enabled ? JUMPSCARE_AND_HORROR_COOLDOWN_MS * 10 : JUMPSCARE_AND_HORROR_COOLDOWN_MS;
        if (now - lastJumpscareSoundMs >= cooldownMs) {
            lastJumpscareSoundMs = now;
            // Plays non-positionally at pitch 0.5, ignoring the entity and the caller's volume and
            // pitch.
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119766_(ModSounds.JUMPSCARE_LONG.get(), 1.0F, 0.5f));
        }
    }

    private static void handleHowBadIsIt(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        // && binds tighter than ||. With DEBUG off, a passing 0.9 roll picks the first line, and
        // otherwise a second 0.5 roll decides. With DEBUG on, only the 0.5 roll counts.
        if (Chance.roll(0.9f) && !CommonConfig.DEBUG || Chance.roll(0.5f)) {
            playEntitySound(entityId, ModSounds.VILLAGER_HOW_BAD_IS_IT.get(), 0.5f * volume, pitch);
        } else {
            playEntitySound(entityId, ModSounds.DO_YOU_HAVE_ANY_IBUPROFEN.get(), 0.5f * volume, pitch);
        }
    }

    private static void handleLetMeTellYou(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        playEntitySound(entityId, ModSounds.VILLAGER_LET_ME_TELL_YOU_SOMETHING.get(), 0.5f * volume, pitch);
    }

    private static void handleParanoia(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        // Non-positional and fixed at pitch 0.5; the entity id, volume and pitch are not used.
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119766_(ModSounds.PARANOIA.get(), 1.0F, 0.5f));
    }

    private static void handleEchoScream(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        var soundEvent = ModSounds.VILLAGER_ECHO_SCREAM.get();

        // The scream is played only when the id resolves in the client world to a living villager
        // or player.
        var target = world.m_6815_(entityId);
        var player = mc.f_91074_;

        if (target != null && target instanceof LivingEntity livingEntity) {
            if (target instanceof Villager || target instanceof Player) {

                var ECHO_SCREAM_RANGE = 16; // screams closer than this are not echoed
                var sight_search_distance = 128;
                var base_scream_volume = 6f;

                // Straight-line distance in blocks, not squared; it is compared with ranges in
                // blocks.
                var distance = player.m_20270_(target);
                {
                    // Screams 16 blocks away or nearer are dropped before the cooldown is read or
                    // set.
                    if (distance <= ECHO_SCREAM_RANGE) return;
                }

                // DEBUG bypasses the cooldown; otherwise a scream within 1000 ms of the last
                // accepted one is dropped.
                if (!CommonConfig.DEBUG && PurgeConfig.enabled && now - lastEchoScreamMs < ECHO_SCREAM_CD_PURGE) {
                    return;
                } else if (!CommonConfig.DEBUG && !PurgeConfig.enabled && now - lastEchoScreamMs < ECHO_SCREAM_CD) {
                    return;
                }

                // Set before the repeat check below, so a scream dropped by that random check
                // still restarts the cooldown.
                lastEchoScreamMs = now; // start cooldown

                // The first echo scream sets a flag in the player's persistent data. After that,
                // during a purge, about half of later screams are dropped by the random float.
                if (player.getPersistentData().m_128471_("pv_heard_echo_scream")) {
                    if (PurgeConfig.enabled && ThreadLocalRandom.current().nextFloat() > 0.5f) return;
                } else player.getPersistentData().m_128379_("pv_heard_echo_scream", true);

                // Volume falls linearly from 6 at 16 blocks to 4.5 at 128 blocks. E.g. at 72
                // blocks (72-16)/(128-16) = 0.5, so 6 * (1 - 0.125) = 5.25.
                float vol = (float) (base_scream_volume * (1f - (((distance - ECHO_SCREAM_RANGE) / (sight_search_distance - ECHO_SCREAM_RANGE)) * 0.25)));
                // Clamp to [0.3, 6]. Far past 128 blocks the formula goes negative: 576 blocks
                // gives 6 * (1 - 1.25) = -1.5, which becomes 0.3.
                vol = Math.max(0.3f, Math.min(base_scream_volume, vol));

                // The caller's pitch is kept unless the m_6162_ check passes, which forces 1.2.
                if (livingEntity.m_6162_()) pitch = 1.2f;

                mc.m_91106_().m_120367_(new EntityFollowSoundInstance(livingEntity, soundEvent, vol, pitch));
            }
        }
    }

    private static void handleSiren(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        // Non-positional at a fixed pitch of 0.5; entity, volume and caller pitch are ignored.
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119766_(ModSounds.SIREN.get(), 1.0f, 0.5f));
    }

    private static void handleFallback(int entityId, String soundId, float volume, float pitch) {
        // Fallback for any unmapped sounds - try to play by ID using Minecraft's sound registry
        try {
            // A malformed id or a lookup that throws ends in the empty catch below, so an
            // unplayable id produces no sound and no error.
            var soundLocation = ResourceLocation.m_135820_(soundId);
            if (soundLocation != null) {
                var soundEvent = ForgeRegistries.SOUND_EVENTS.getValue(soundLocation);
                if (soundEvent != null) {
                    // Like the mapped entity sounds, this plays at half volume and only when the
                    // id resolves to a villager.
                    playEntitySound(entityId, soundEvent, 0.5f * volume, pitch);
                }
            }
        } catch (Exception e) {
            // Silently fail if sound ID is invalid or not found
        }
    }

    /**
     * Marks the villager scared by its UUID string even when the sound is then skipped because
     * hasVillagerScreamMod is set.
     */
    public static void playVillagerScream(int entityId) {
        final var mc = Minecraft.m_91087_();
        final var world = mc.f_91073_;

        if (world != null) {
            var entity = world.m_6815_(entityId);
            if (entity instanceof Villager villager) {
                ScaredVillagers.makeScared(entity.m_20149_());

                if (CommonConfig.hasVillagerScreamMod) return;

                // A nextFloat above 0.1 picks the scream, so about nine in ten calls; otherwise
                // the speech line plays. In DEBUG a further coin flip can force the speech line.
                SoundEvent sound = ThreadLocalRandom.current().nextFloat() > 0.1f ? ModSounds.VILLAGER_SCREAM_SOUND.get() : ModSounds.VILLAGER_LET_ME_TELL_YOU_SOMETHING.get();

                if (CommonConfig.DEBUG && ThreadLocalRandom.current().nextFloat() > 0.5f) {
                    sound = ModSounds.VILLAGER_LET_ME_TELL_YOU_SOMETHING.get();
                }

                var followSoundInstance = new EntityFollowSoundInstance(villager, sound);

                float pitch = 1f;
                if (villager.m_6162_()) pitch = 1.2f;

                followSoundInstance.setPitch(pitch);
                mc.m_91106_().m_120367_(followSoundInstance);
            }
        }
    }

    public static void playEntitySound(int entityId, SoundEvent soundEvent, float volume, float pitch) {
        // Negative ids are rejected up front; a missing world or a non-villager entity also plays
        // nothing.
        if (entityId < 0) return;

        final var mc = Minecraft.m_91087_();
        final var world = mc.f_91073_;

        if (world != null) {
            var entity = world.m_6815_(entityId);
            if (entity instanceof Villager villager) {
                // The m_6162_ check overrides whatever pitch the caller passed with 1.2.
                if (villager.m_6162_()) pitch = 1.2f;
                EntityFollowSoundInstance followSoundInstance = new EntityFollowSoundInstance(villager, soundEvent, volume, pitch);
                mc.m_91106_().m_120367_(followSoundInstance);
            }
        }
    }

    public static void playEntitySound(int entityId, SoundEvent soundEvent) {
        playEntitySound(entityId, soundEvent, 1f, 1f);
    }

    private static boolean isLoopActive() {
        // A loop counts as active only if it exists and passes both its own status check and the
        // sound manager's. A loop that has already ended is therefore replaced.
        return activeChaseLoop != null && !activeChaseLoop.m_7801_() &&
               Minecraft.m_91087_().m_91106_().m_120403_(activeChaseLoop);
    }

    private static void startChaseLoop(int primaryId) {
        // Returns while a loop is running, so the loop keeps the id of the chaser that started it.
        // An existing but ended instance is stopped before being replaced.
        if (isLoopActive()) return;
        if (activeChaseLoop != null) {
            activeChaseLoop.stopLooping();
        }
        activeChaseLoop = new ChaseLoopSoundInstance(primaryId);
        Minecraft.m_91087_().m_91106_().m_120367_(activeChaseLoop);
    }

    private static void ensureChaseLoop(int primaryId) {
        if (!isLoopActive()) {
            startChaseLoop(primaryId);
        }
    }

    /**
     * All chase state is cleared before the end stinger, so the next start counts as a first
     * chaser again.
     */
    private static void stopChaseLoopAndPlayEnd() {
        if (activeChaseLoop != null) {
            activeChaseLoop.stopLooping();
        }
        activeChaseLoop = null;
        activeChasers.clear();
        chaseKeepaliveUntilMs = 0;
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119766_(ModSounds.CHASE_END.get(), 1.0F, 1.0F));
    }

    /**
     * Unlike stopChaseLoopAndPlayEnd, this keeps the chaser set and deadline and plays nothing;
     * handleChaseStart calls it just before a new loop starts.
     */
    private static void stopChaseLoop() {
        if (activeChaseLoop != null) {
            activeChaseLoop.stopLooping();
        }
        activeChaseLoop = null;
    }

    /**
     * Full silent reset of the chase state: the same clearing as stopChaseLoopAndPlayEnd without
     * the end stinger.
     */
    public static void resetChaseAudio() {
        if (activeChaseLoop != null) {
            activeChaseLoop.stopLooping();
        }
        activeChaseLoop = null;
        activeChasers.clear();
        chaseKeepaliveUntilMs = 0;
    }

    /**
     * Internal tickable that loops until deadline passes or stopLooping() called.
     */
    private static class ChaseLoopSoundInstance extends AbstractTickableSoundInstance {
        private final int psychoId;

        protected ChaseLoopSoundInstance(int psychoId) {
            // Uses the ambient category with the chase loop sound.
            super(ModSounds.CHASE_LOOP.get(), SoundSource.AMBIENT, RandomSource.m_216327_());
            this.psychoId = psychoId;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = 1.0f;
            this.f_119574_ = 1.0f;
            this.f_119582_ = true; // non-positional
        }

        @Override
        public void m_7788_() {
            // If no keepalive for a while, stop the loop
            if (System.currentTimeMillis() > chaseKeepaliveUntilMs) {
                // Only the current loop clears the shared state, so a stale instance that expires
                // late does not wipe a newer chase.
                if (activeChaseLoop == this) {
                    activeChaseLoop = null;
                    activeChasers.clear();
                    chaseKeepaliveUntilMs = 0;
                }
                this.stopLooping();
            }
        }

        public void stopLooping() {
            this.m_119609_();
            Minecraft.m_91087_().m_91106_().m_120399_(this);
        }
    }

}
