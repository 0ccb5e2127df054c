/*
 * Plays the mod's sound cues on the client. `play` looks up the sound id in a static handler map
 * and passes the entity id, the current time, volume and pitch to the matching handler; an id with
 * no handler is looked up in the Forge sound registry instead. Handlers share static state:
 * per-entity laugh times, global jumpscare and echo-scream times, and sets of chasing and stalking
 * entity ids. Those sets back two looping instances that server cues start and extend;
 * `tickChaseAudio` restarts them while the entities qualify, and the loops stop themselves on
 * their own tick. `tickLabyrinthMusic` keeps a music loop going while the player is in the
 * labyrinth dimension.
 */
package io.github.valtetor.psychovillagers.client;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.capability.IVillagerPsychoCapability;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthDimension;
import io.github.valtetor.psychovillagers.util.Chance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientSoundUtil {

    //region Server Triggered Jumpscares, horror, etc
    private static long lastJumpscareSoundMs = 0;
    /**
     * In purge mode the jumpscare handler multiplies this by 10, giving 150000 ms between long
     * jumpscares.
     */
    private static final long JUMPSCARE_AND_HORROR_COOLDOWN_MS = 15000;
    //endregion

    //region Laughs
    private static final Map<Integer, Long> lastLaughByEntity = new HashMap<>();
    /**
     * Entries in `lastLaughByEntity` are only ever added or overwritten, one per distinct entity
     * id that has laughed.
     */
    private static final long LAUGH_COOLDOWN_MS = 750;
    //endregion

    //region Chase Sounds
    private static ChaseLoopSoundInstance activeChaseLoop = null;
    private static final Set<Integer> activeChasers = new HashSet<>(); // client-side set of current chasing villagers
    /**
     * Each chase start, chase keepalive and non-final chase end pushes this to now + 15000;
     * clearing paths reset it to 0.
     */
    private static long chaseKeepaliveUntilMs = 0; // time until which the chase loop keeps playing without re-checking chasers
    //endregion

    //region Rising Tension Sounds (non-chasing psychos approaching)
    private static RisingTensionSoundInstance activeRisingTension = null;
    private static final Set<Integer> activeStalkers = new HashSet<>(); // client-side set of stalking psycho entity IDs
    //endregion

    //region Echo Scream Sounds
    private static final long ECHO_SCREAM_CD_PURGE = 1000;
    /**
     * Both cooldowns are 1000 ms, so with DEBUG off at most one echo scream plays per second
     * whether or not purge mode is on.
     */
    private static final long ECHO_SCREAM_CD = 1000;
    private static long lastEchoScreamMs = 0;
    /**
     * Also the near end of the echo-scream volume falloff, where the distance fraction is zero.
     */
    public static final int ECHO_SCREAM_MIN_RANGE = 16;

    /**
     * Uses volume 1 and pitch 1, which only the handlers that read these arguments apply.
     */
    public static void play(int entityId, String soundId) {
        play(entityId, soundId, 1f, 1f);
    }

    @FunctionalInterface
    private interface SoundHandler {
        /**
         * `world` is the non-null client level and `now` is one `System.currentTimeMillis()`
         * reading taken in `play`.
         */
        void handle(int entityId, Minecraft mc, Level world, long now, float volume, float pitch);
    }

    /**
     * Filled once by the static block below; a sound id missing from this map goes through
     * `handleFallback`.
     */
    private static final Map<String, SoundHandler> SOUND_HANDLERS = new HashMap<>();

    static {
        // Registering an id here takes it off the fallback path, which would otherwise play the
        // registry sound on a villager at half volume.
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
        SOUND_HANDLERS.put(ModSounds.RISING_TENSION_ID, ClientSoundUtil::handleRisingTension);
        SOUND_HANDLERS.put(ModSounds.RISING_TENSION_STOP_ID, ClientSoundUtil::handleRisingTensionStop);
    }

    public static void play(int entityId, String soundId, float volume, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        Level world = mc.level;
        // With no loaded level the cue is dropped entirely, and no cooldown or chaser state is
        // recorded.
        if (world == null) return;

        SoundHandler handler = SOUND_HANDLERS.get(soundId);
        if (handler != null) {
            handler.handle(entityId, mc, world, System.currentTimeMillis(), volume, pitch);
        } else {
            handleFallback(entityId, soundId, volume, pitch);
        }
    }

    private static void handleKill(int entityId, Minecraft minecraft, Level world, long now, float volume, float pitch) {
        // The incoming pitch is replaced by 0.75 plus a quarter of `Chance.rollFloat()`, so a roll
        // of 0.4 gives pitch 0.85; volume is halved.
        playEntitySound(entityId, ModSounds.KILL.get(), 0.5f * volume, 0.75f + Chance.rollFloat() * 0.25f);
    }

    private static void handleLaughSound(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        Long lastLaugh = lastLaughByEntity.get(entityId);
        // A repeat laugh is dropped when this entity laughed under 750 ms ago; otherwise it
        // plays.
        if (lastLaugh != null && now - lastLaugh < LAUGH_COOLDOWN_MS) return;
        // Only a laugh that plays updates the timestamp: laughs at 1000 and 1500 ms leave 1000
        // stored, so a third at 1800 plays (800 >= 750).
        lastLaughByEntity.put(entityId, now);
        playEntitySound(entityId, ModSounds.VILLAGER_PSYCHO_LAUGH_SOUND.get());
    }

    private static void handleChaseStart(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        // With horror music off, no chaser is recorded, so a later keepalive is the first cue to
        // count.
        if (!CommonConfig.PLAY_HORROR_MUSIC.get()) return;

        // Read before the add, so the start sting and jumpscare sound only when no chaser was
        // tracked; a second villager joining a chase gets neither.
        boolean first = activeChasers.isEmpty();
        activeChasers.add(entityId);
        chaseKeepaliveUntilMs = now + 15000;
        if (first) {
            // Drops any leftover loop instance so `startChaseLoop` below creates and plays a fresh
            // one.
            stopChaseLoop();
            mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.CHASE_START.get(), 1.0f, 1.0f));
            if (CommonConfig.PLAY_JUMPSCARE_SOUNDS.get())
                mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.JUMPSCARE.get(), 1.0f, 1.0f));
        }
        // Does nothing when the current loop is still active, so repeated starts never stack
        // loops.
        startChaseLoop(entityId);
    }

    private static void handleChaseLoopKeepalive(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        if (!CommonConfig.PLAY_HORROR_MUSIC.get()) return;

        // A keepalive for an id never seen in a start cue still registers it and resumes the loop,
        // without the start sting.
        activeChasers.add(entityId);
        chaseKeepaliveUntilMs = now + 15000;
        ensureChaseLoop(entityId);
    }

    private static void handleChaseEnd(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        if (!CommonConfig.PLAY_HORROR_MUSIC.get()) return;

        // When this empties the set the loop stops and the end sound plays; an end cue that
        // arrives with no chaser tracked also plays the end sound.
        activeChasers.remove(entityId);
        if (activeChasers.isEmpty()) {
            stopChaseLoopAndPlayEnd();
        } else {
            // Other chasers remain, so the loop continues and its timeout is pushed out by 15 s.
            chaseKeepaliveUntilMs = now + 15000;
        }
    }

    private static void handleOpenTheNoor(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        playEntitySound(entityId, ModSounds.VILLAGER_OPEN_THE_NOOR.get(), 0.5f * volume, pitch);
    }

    private static void handleJumpscareLong(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        if (!CommonConfig.PLAY_JUMPSCARE_SOUNDS.get()) return;

        // Example: after a jumpscare at time T, a cue at T+20000 plays outside purge mode (20000
        // >= 15000) but is dropped in purge mode (150000 needed). Because the stored time starts
        // at 0, the first cue after startup always passes.
        long cooldownMs = PurgeConfig.enabled ? JUMPSCARE_AND_HORROR_COOLDOWN_MS * 10 : JUMPSCARE_AND_HORROR_COOLDOWN_MS;
        if (now - lastJumpscareSoundMs >= cooldownMs) {
            lastJumpscareSoundMs = now;
            // Played as a non-positional UI sound at pitch 0.5; the incoming volume and pitch are
            // ignored.
            mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.JUMPSCARE_LONG.get(), 1.0f, 0.5f));
        }
    }

    private static void handleHowBadIsIt(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        // `&&` binds tighter than `||`. With DEBUG off the first line plays when `roll(0.9f)`
        // succeeds or, failing that, `roll(.5f)` does. With DEBUG on only `roll(.5f)` decides.
        if (Chance.roll(0.9f) && !CommonConfig.DEBUG || Chance.roll(.5f)) {
            playEntitySound(entityId, ModSounds.VILLAGER_HOW_BAD_IS_IT.get(), 0.5f * volume, pitch);
        } else {
            playEntitySound(entityId, ModSounds.DO_YOU_HAVE_ANY_IBUPROFEN.get(), 0.5f * volume, pitch);
        }
    }

    private static void handleLetMeTellYou(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        playEntitySound(entityId, ModSounds.VILLAGER_LET_ME_TELL_YOU_SOMETHING.get(), 0.5f * volume, pitch);
    }

    private static void handleParanoia(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        // Ignores the entity id and plays for the listener alone at pitch 0.5.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.PARANOIA.get(), 1.0f, 0.5f));
    }

    private static void handleEchoScream(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        SoundEvent soundEvent = ModSounds.VILLAGER_ECHO_SCREAM.get();
        Entity target = world.getEntity(entityId);
        LocalPlayer player = mc.player;
        if (target != null && target instanceof LivingEntity livingEntity) {
            // Only villagers and players scream; any other living entity yields no sound and
            // leaves the cooldown untouched.
            if (!((target instanceof Villager) || target instanceof Player)) return;

            int echoMinRange = ECHO_SCREAM_MIN_RANGE;
            int searchDistance = 128;
            float baseVolume = 6f;
            double distance = player.distanceTo(target);

            // At 16 blocks or closer the handler returns before the cooldown is checked or
            // updated.
            if (distance <= echoMinRange) return; // too close

            if (!CommonConfig.DEBUG) {
                if (PurgeConfig.enabled && now - lastEchoScreamMs < ECHO_SCREAM_CD_PURGE) return;
                if (!PurgeConfig.enabled && now - lastEchoScreamMs < ECHO_SCREAM_CD) return;
            }
            // Set before the purge-mode coin flip below, so a scream that flip drops still starts
            // the one-second cooldown.
            lastEchoScreamMs = now;

            // A flag in the local player's persistent data. The first echo scream a player hears
            // always plays and sets it; later ones in purge mode are dropped when `nextFloat()`
            // exceeds 0.5.
            if (player.getPersistentData().getBoolean("pv_heard_echo_scream")) {
                if (PurgeConfig.enabled) {
                    if (ThreadLocalRandom.current().nextFloat() > 0.5f) return;
                }
            } else {
                player.getPersistentData().putBoolean("pv_heard_echo_scream", true);
            }

            // The volume falls by a quarter of the base for every 112 blocks past 16, and the
            // incoming volume is ignored. At 72 blocks the fraction is 0.5, giving 6 × 0.875 =
            // 5.25; at 128 blocks it is 4.5; at 240 blocks it is 3.0.
            float vol = baseVolume * (1.0f - ((float) (distance - echoMinRange) / (searchDistance - echoMinRange)) * 0.25f);
            // Keeps the value within 0.3 to 6. The 0.3 floor is reached only beyond about 441.6
            // blocks.
            vol = Math.max(0.3f, Math.min(baseVolume, vol));

            // Baby villagers and players always scream at pitch 1.2; adults use the incoming
            // pitch.
            if (livingEntity.isBaby()) pitch = 1.2f;

            mc.getSoundManager().play(new EntityFollowSoundInstance(livingEntity, soundEvent, vol, pitch));
        }
    }

    private static void handleSiren(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.SIREN.get(), 1.0f, 0.5f));
    }

    private static void handleFallback(int entityId, String soundId, float volume, float pitch) {
        try {
            // `tryParse` returns null for a malformed id, and any exception thrown during parsing,
            // lookup or playback is swallowed, so a bad id plays nothing.
            ResourceLocation soundLocation = ResourceLocation.tryParse(soundId);
            if (soundLocation != null) {
                SoundEvent soundEvent = ForgeRegistries.SOUND_EVENTS.getValue(soundLocation);
                if (soundEvent != null) {
                    // Half volume, and like every `playEntitySound` call it only sounds on a
                    // loaded villager.
                    playEntitySound(entityId, soundEvent, 0.5f * volume, pitch);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void playVillagerScream(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        Level world = mc.level;

        if (world != null) {
            Entity entity = world.getEntity(entityId);
            if (entity instanceof Villager livingEntity) {
                // Marking the villager as scared happens before the `hasVillagerScreamMod` check,
                // so it still applies when that flag suppresses the sound.
                ScaredVillagers.makeScared(entity.getStringUUID());

                if (CommonConfig.hasVillagerScreamMod) return;

                SoundEvent sound;
                // `nextFloat()` returns a value in [0, 1), so the scream plays about 90% of the
                // time and the other line about 10%.
                if (ThreadLocalRandom.current().nextFloat() > 0.1f) {
                    sound = ModSounds.VILLAGER_SCREAM_SOUND.get();
                } else {
                    sound = ModSounds.VILLAGER_LET_ME_TELL_YOU_SOMETHING.get();
                }

                // In debug mode this extra coin flip raises the other line's share to about 0.1 +
                // 0.9 × 0.5 = 55%.
                if (CommonConfig.DEBUG && ThreadLocalRandom.current().nextFloat() > 0.5f) {
                    sound = ModSounds.VILLAGER_LET_ME_TELL_YOU_SOMETHING.get();
                }

                EntityFollowSoundInstance followSoundInstance = new EntityFollowSoundInstance(livingEntity, sound);
                float pitch = 1f;
                // Adults play at pitch 1 and babies at 1.2, the same rule `playEntitySound`
                // applies.
                if (livingEntity.isBaby()) pitch = 1.2f;
                followSoundInstance.setPitch(pitch);
                mc.getSoundManager().play(followSoundInstance);
            }
        }
    }

    public static void playEntitySound(int entityId, SoundEvent soundEvent, float volume, float pitch) {
        // Negative ids are rejected before any level lookup; the tension handlers use the same
        // convention for "no entity".
        if (entityId < 0) return;

        Minecraft mc = Minecraft.getInstance();
        Level world = mc.level;

        if (world != null) {
            Entity entity = world.getEntity(entityId);
            // Missing entities and any entity that is not a villager are skipped silently.
            if (entity instanceof Villager villager) {
                if (villager.isBaby()) pitch = 1.2f;
                EntityFollowSoundInstance followSoundInstance = new EntityFollowSoundInstance(villager, soundEvent, volume, pitch);
                mc.getSoundManager().play(followSoundInstance);
            }
        }
    }

    public static void playEntitySound(int entityId, SoundEvent soundEvent) {
        playEntitySound(entityId, soundEvent, 1f, 1f);
    }

    // ----- Local Chase Audio Management -----
    private static class ChaseLoopSoundInstance extends AbstractTickableSoundInstance {
        /**
         * The id passed at construction is stored here.
         */
        @SuppressWarnings("unused")
        private final int psychoId;

        /**
         * An ambient loop with no start delay, played at full volume and pitch; `relative = true`
         * places it at the listener rather than in the world.
         */
        protected ChaseLoopSoundInstance(int psychoId) {
            super(ModSounds.CHASE_LOOP.get(), SoundSource.AMBIENT, RandomSource.create());
            this.psychoId = psychoId;
            this.looping = true;
            this.delay = 0;
            this.volume = 1.0f;
            this.pitch = 1.0f;
            this.relative = true;
        }

        /**
         * Runs each sound tick for as long as the instance plays; it is the only thing that ends a
         * chase loop when server cues stop arriving.
         */
        @Override
        public void tick() {
            if (!CommonConfig.PLAY_HORROR_MUSIC.get()) {
                // Shared state is cleared only while this instance is still the current loop, so
                // an old instance stopping cannot wipe a newer loop's chasers.
                if (activeChaseLoop == this) {
                    activeChaseLoop = null;
                    activeChasers.clear();
                    chaseKeepaliveUntilMs = 0;
                }
                stopLooping();
                return;
            }
            // Only stop if there's no keepalive from server for a while
            if (System.currentTimeMillis() > chaseKeepaliveUntilMs) {
                // Ensure no client-side chasing villager still exists/chasing
                if (isAnyChaserStillChasing()) {
                    // Refresh keepalive and keep looping
                    chaseKeepaliveUntilMs = System.currentTimeMillis() + 15000;
                    // A tracked villager still reporting `isChasing` buys another 15 s, so the
                    // loop outlives server cues while that entity stays loaded and chasing.
                    return;
                }
                if (activeChaseLoop == this) {
                    activeChaseLoop = null;
                    activeChasers.clear();
                    chaseKeepaliveUntilMs = 0;
                }
                // Reached once the keepalive has passed and no tracked villager still chases.
                stopLooping();
            }
        }

        /**
         * Flags the instance as stopped and also asks the sound manager to stop it, so
         * `isLoopActive` reads false right away.
         */
        public void stopLooping() {
            this.stop();
            Minecraft.getInstance().getSoundManager().stop(this);
        }
    }

    private static boolean isLoopActive() {
        // The sound manager check also catches an instance that is not flagged stopped but is no
        // longer playing.
        return activeChaseLoop != null && !activeChaseLoop.isStopped()
                && Minecraft.getInstance().getSoundManager().isActive(activeChaseLoop);
    }

    private static void startChaseLoop(int primaryId) {
        if (!isLoopActive()) {
            if (activeChaseLoop != null) {
                // Stops an inactive leftover before it is replaced, so at most one chase instance
                // is referenced at a time.
                activeChaseLoop.stopLooping();
            }
            activeChaseLoop = new ChaseLoopSoundInstance(primaryId);
            Minecraft.getInstance().getSoundManager().play(activeChaseLoop);
        }
    }

    private static void ensureChaseLoop(int primaryId) {
        // `startChaseLoop` repeats the same active check, so the two calls behave alike.
        if (!isLoopActive()) startChaseLoop(primaryId);
    }

    private static boolean isAnyChaserStillChasing() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || activeChasers.isEmpty()) return false;

        final boolean[] any = {false};
        // Prunes as it checks: ids whose entity is gone, is not a villager, or no longer chases
        // are removed. For example, {5, 9} with 5 unloaded and 9 chasing becomes {9} and returns
        // true.
        activeChasers.removeIf(id -> {
            Entity e = mc.level.getEntity(id);
            boolean chasing = e instanceof Villager v && isPsychoChasing(v);
            if (chasing) any[0] = true;
            return !chasing;
        });
        return any[0];
    }

    private static boolean isPsychoChasing(net.minecraft.world.entity.npc.Villager villager) {
        // A villager without the psycho capability counts as not chasing.
        return villager.getCapability(ModCapabilities.VILLAGER_PSYCHO)
                .map(IVillagerPsychoCapability::isChasing)
                .orElse(false);
    }

    public static void tickChaseAudio() {
        // Runs before the horror-music check because `tickRisingTension` applies that setting on
        // its own.
        tickRisingTension();

        if (!CommonConfig.PLAY_HORROR_MUSIC.get()) {
            if (activeChaseLoop != null) stopChaseLoop();
            activeChasers.clear();
            return;
        }

        if (activeChasers.isEmpty()) return;

        // If we have no local villagers chasing, do nothing (wait for keepalive timeout to stop)
        if (!isAnyChaserStillChasing()) return;

        // Restarts a dropped loop under whichever chaser the `HashSet` yields first; the choice
        // does not matter, since the id is only stored.
        if (!isLoopActive()) startChaseLoop(activeChasers.iterator().next());
    }

    private static void stopChaseLoopAndPlayEnd() {
        if (activeChaseLoop != null) activeChaseLoop.stopLooping();
        activeChaseLoop = null;
        activeChasers.clear();
        chaseKeepaliveUntilMs = 0;

        // Played after state is cleared, as a non-positional sting at full volume and pitch.
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(ModSounds.CHASE_END.get(), 1.0f, 1.0f)
        );
    }

    /**
     * Leaves the chaser set and keepalive untouched, unlike `stopChaseLoopAndPlayEnd` and
     * `resetChaseAudio`.
     */
    private static void stopChaseLoop() {
        if (activeChaseLoop != null) activeChaseLoop.stopLooping();
        activeChaseLoop = null;
    }

    /**
     * Silences both chase and tension audio without playing the end sting.
     */
    public static void resetChaseAudio() {
        if (activeChaseLoop != null) activeChaseLoop.stopLooping();
        activeChaseLoop = null;
        activeChasers.clear();
        chaseKeepaliveUntilMs = 0;
        stopRisingTension();
    }

    // ----- Rising Tension: looping audio for non-chasing psycho proximity -----
    private static void handleRisingTension(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        if (!CommonConfig.PLAY_HORROR_MUSIC.get()) return;
        // A negative id still starts the loop without adding a stalker, so the next
        // `tickRisingTension` sees an empty set and stops it again.
        if (entityId >= 0) activeStalkers.add(entityId);

        if (!isRisingTensionActive()) {
            // Vanilla music is stopped whenever a new tension loop starts, so the two don't
            // overlap.
            mc.getMusicManager().stopPlaying();
            activeRisingTension = new RisingTensionSoundInstance();
            mc.getSoundManager().play(activeRisingTension);
        }
    }

    private static void handleRisingTensionStop(int entityId, Minecraft mc, Level world, long now, float volume, float pitch) {
        if (entityId >= 0) activeStalkers.remove(entityId);
        // The loop stops only when the last tracked stalker leaves.
        if (activeStalkers.isEmpty()) stopRisingTension();
    }

    private static class RisingTensionSoundInstance extends AbstractTickableSoundInstance {
        protected RisingTensionSoundInstance() {
            super(ModSounds.RISING_TENSION.get(), SoundSource.AMBIENT, RandomSource.create());
            this.looping = true;
            this.delay = 0;
            this.volume = 1.0f;
            this.pitch = 1.0f;
            this.relative = true;
        }

        @Override
        public void tick() {
            // Unlike the chase loop there is no keepalive window: the loop ends as soon as no
            // tracked villager is loaded and non-chasing. The stalker set is cleared even when
            // this instance is no longer current.
            if (!CommonConfig.PLAY_HORROR_MUSIC.get() || activeStalkers.isEmpty() || !isAnyStalkerStillStalking()) {
                if (activeRisingTension == this) activeRisingTension = null;
                activeStalkers.clear();
                this.stop();
                Minecraft.getInstance().getSoundManager().stop(this);
            }
        }
    }

    /**
     * Uses the same three checks as `isLoopActive`, applied to the tension instance.
     */
    private static boolean isRisingTensionActive() {
        return activeRisingTension != null && !activeRisingTension.isStopped()
                && Minecraft.getInstance().getSoundManager().isActive(activeRisingTension);
    }

    private static boolean isAnyStalkerStillStalking() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || activeStalkers.isEmpty()) return false;
        final boolean[] any = {false};
        activeStalkers.removeIf(id -> {
            Entity e = mc.level.getEntity(id);
            // A tracked villager that starts chasing is pruned here, handing it over to the chase
            // loop. Any loaded villager that is not chasing counts, including one without the
            // capability.
            boolean stalking = e instanceof Villager v && !isPsychoChasing(v);
            if (stalking) any[0] = true;
            return !stalking;
        });
        return any[0];
    }

    private static void tickRisingTension() {
        // Returns cheaply when no tension loop exists and nobody is tracked.
        if (activeRisingTension == null && activeStalkers.isEmpty()) return;

        if (!CommonConfig.PLAY_HORROR_MUSIC.get() || activeStalkers.isEmpty() || !isAnyStalkerStillStalking()) {
            stopRisingTension();
            return;
        }

        // Restarts a loop that the sound engine ended while stalkers still qualify.
        if (!isRisingTensionActive()) {
            Minecraft.getInstance().getMusicManager().stopPlaying();
            activeRisingTension = new RisingTensionSoundInstance();
            Minecraft.getInstance().getSoundManager().play(activeRisingTension);
        }
    }

    public static void stopRisingTension() {
        if (activeRisingTension != null) {
            Minecraft.getInstance().getSoundManager().stop(activeRisingTension);
            activeRisingTension = null;
        }
        // Clears the stalkers even when no loop instance exists.
        activeStalkers.clear();
    }
    //endregion

    // ----- Labyrinth ambient music -----
    private static LabyrinthMusicSoundInstance activeLabyrinthMusic = null;

    /**
     * Plays on the music channel at 0.7 volume, so the music volume slider applies to it, unlike
     * the ambient chase and tension loops.
     */
    private static class LabyrinthMusicSoundInstance extends AbstractTickableSoundInstance {
        protected LabyrinthMusicSoundInstance() {
            super(ModSounds.INTENSE.get(), SoundSource.MUSIC, RandomSource.create());
            this.looping = true;
            this.delay = 0;
            this.volume = 0.7f;
            this.pitch = 1.0f;
            this.relative = true;
        }

        @Override
        public void tick() {
            Minecraft mc = Minecraft.getInstance();
            // Ends itself once the player leaves the labyrinth dimension or horror music is
            // disabled, even between `tickLabyrinthMusic` calls.
            if (mc.level == null || !mc.level.dimension().equals(LabyrinthDimension.KEY)
                    || !CommonConfig.PLAY_HORROR_MUSIC.get()) {
                if (activeLabyrinthMusic == this) activeLabyrinthMusic = null;
                this.stop();
                mc.getSoundManager().stop(this);
            }
        }
    }

    /**
     * Must be called regularly. While the music is wanted, vanilla music is stopped on every call
     * so it can never start over this loop.
     */
    public static void tickLabyrinthMusic() {
        Minecraft mc = Minecraft.getInstance();

        boolean inLabyrinth = mc.player != null && mc.level != null
                && mc.level.dimension().equals(LabyrinthDimension.KEY);

        boolean wanted = inLabyrinth && CommonConfig.PLAY_HORROR_MUSIC.get();

        if (!wanted) {
            if (activeLabyrinthMusic != null) {
                mc.getSoundManager().stop(activeLabyrinthMusic);
                activeLabyrinthMusic = null;
            }
            return;
        }

        mc.getMusicManager().stopPlaying();

        // An instance that stopped on its own is replaced, so the music restarts on the next call.
        if (activeLabyrinthMusic == null || activeLabyrinthMusic.isStopped()) {
            activeLabyrinthMusic = new LabyrinthMusicSoundInstance();
            mc.getSoundManager().play(activeLabyrinthMusic);
        }
    }
}
