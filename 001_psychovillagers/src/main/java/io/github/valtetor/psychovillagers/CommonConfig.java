/*
 * Declares the mod's common Forge configuration. A static initializer builds one ForgeConfigSpec,
 * grouped into named sections with push and pop, and keeps a handle for each setting in a static
 * final field that other code reads at run time. Forge posts load and reload events on the mod
 * bus, and the handlers act only when the event's spec is this one. Two runtime methods overwrite
 * the handles' values in place: one switches to purge values and turns on PurgeConfig, the other
 * puts the handles back to their builder defaults. A few plain static flags sit beside the spec
 * and are not part of it.
 */
package io.github.valtetor.psychovillagers;

import java.util.Objects;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.MOD)
public class CommonConfig {
    /**
     * Both debug flags are fixed once, when the class loads, from the IS_DEBUG environment
     * variable; they are declared above the static block, which reads DEBUG, so they already hold
     * their value when it runs.
     */
    public static final boolean DEBUG = isDebugOn();
    public static final boolean DEBUG_LOG = isDebugOn();
    /**
     * Unlike the spec values below, this is a plain static outside the config file; it is not
     * final, so any code can flip it at run time and nothing in this class resets it.
     */
    public static boolean DEBUG_NO_KILLER_GOAL = false;

    public static final float BABY_PITCH = 1.2f;

    /**
     * Plain mutable flag outside the spec; it starts false and is neither read nor written
     * anywhere in this class.
     */
    public static boolean hasVillagerScreamMod = false;

    // Client-side config (sound, visuals, etc.)
    public static final ForgeConfigSpec.BooleanValue PLAY_CHASE_MUSIC;
    public static final ForgeConfigSpec.BooleanValue PLAY_JUMPSCARE_SOUNDS;

    // === Config Value Definitions ===
    public static final ForgeConfigSpec.DoubleValue PSYCHO_CHANCE;

    public static final ForgeConfigSpec.DoubleValue RANDOM_URGE_ATTACK_PLAYER;

    public static final ForgeConfigSpec.DoubleValue PSYCHO_NIGHT_ATTACK_CHANCE;
    // Per-target attack multipliers
    public static final ForgeConfigSpec.DoubleValue ANIMAL_ATTACK_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue VILLAGER_ATTACK_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue PLAYER_ATTACK_MULTIPLIER;

    // Psycho rest times (in ticks)
    public static final ForgeConfigSpec.IntValue PLAYER_KILL_REST_TIME;
    public static final ForgeConfigSpec.IntValue VILLAGER_KILL_REST_TIME;
    public static final ForgeConfigSpec.IntValue OTHER_KILL_REST_TIME;
    public static final ForgeConfigSpec.IntValue FIRST_ASSIGN_MAX_REST_TIME;
    public static final ForgeConfigSpec.IntValue BABY_NO_TARGET_REST_TIME;
    public static final ForgeConfigSpec.IntValue FAILED_CHASE_REST_TIME;

    public static final ForgeConfigSpec.BooleanValue COORDINATED_PSYCHOS;

    // Per-target toggles (for psycho AI goals)
    public static final ForgeConfigSpec.BooleanValue PSYCHOS_ATTACK_PLAYERS;
    public static final ForgeConfigSpec.BooleanValue PSYCHOS_ATTACK_VILLAGERS;
    public static final ForgeConfigSpec.BooleanValue PSYCHOS_ATTACK_ANIMALS;
    public static final ForgeConfigSpec.BooleanValue PSYCHOS_ATTACK_PSYCHOS;

    // Corpse system
    public static final ForgeConfigSpec.BooleanValue CORPSES;
    public static final ForgeConfigSpec.BooleanValue CORPSES_DESPAWN;
    public static final ForgeConfigSpec.IntValue CORPSE_DESPAWN_DAYS;
    public static final ForgeConfigSpec.IntValue CORPSE_DESPAWN_DAYS_AFTER_INTERACTION;
    public static final ForgeConfigSpec.BooleanValue PLAYER_KILL_CORPSES;
    public static final ForgeConfigSpec.BooleanValue OTHER_KILL_CORPSES;
    public static final ForgeConfigSpec.BooleanValue PLAYER_CORPSES;

    public static final ForgeConfigSpec.BooleanValue EARLY_PLAYER_PROTECTION;

    public static final ForgeConfigSpec.BooleanValue HEAL_VILLAGERS_IN_BEDS;

    public static final ForgeConfigSpec.BooleanValue DISABLE_HEADLESS_VILLAGER;

    // Psycho mechanics: parkour, mining, door breaking
    public static final ForgeConfigSpec.BooleanValue PSYCHO_JUMP;
    public static final ForgeConfigSpec.BooleanValue PSYCHO_MINE;
    public static final ForgeConfigSpec.BooleanValue PSYCHO_DOOR_BREAK;

    public static final ForgeConfigSpec.BooleanValue PSYCHO_MINE_REQUIRES_LOS;

    // Roleplay mode: murder-weapon holder stops being a psycho target and sees names red.
    public static final ForgeConfigSpec.BooleanValue ROLEPLAY;

    public static final ForgeConfigSpec.DoubleValue WANDERER_SPAWN_CHANCE;
    public static final ForgeConfigSpec.DoubleValue WANDERER_PSYCHO_CHANCE;
    public static final ForgeConfigSpec.IntValue WANDERER_SPAWN_LIMIT;
    public static final ForgeConfigSpec.IntValue WANDERER_SPAWN_INTERVAL;

    public static final ForgeConfigSpec.BooleanValue NOSTALGIC_VILLAGERS_COMPAT;

    // Item config
    public static final ForgeConfigSpec.ConfigValue<String> MURDER_WEAPON_ITEM_ID;

    // Psychos drop their MURDER_WEAPON_ITEM_ID
    public static final ForgeConfigSpec.BooleanValue DO_PSYCHO_DROP;

    // Blood system
    public static final ForgeConfigSpec.BooleanValue TILE_BLOOD;
    public static final ForgeConfigSpec.IntValue BLOOD_DESPAWN_DAYS;

    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_VILLAGER_PSYCHO_STATUS;

    /**
     * Assigned once at the end of the static block; the event handlers compare against this exact
     * instance to tell this config apart from any other config the mod has.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // Each push names a section and must be matched by a pop before build(); a missing pop
        // would nest every later key inside that section and change its path.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();


        // === Client-side Settings ===
        builder.comment("Client-side settings (sound, visuals, etc.)").push("client");

        // These two settings sit in a section named client but belong to the same spec as every
        // other setting here, and the purge method sets them too.
        PLAY_CHASE_MUSIC = builder
                .comment("Play chase music")
                .define("chaseMusic", true);

        PLAY_JUMPSCARE_SOUNDS = builder
                .comment("Play jumpscare sounds")
                .define("jumpscareSounds", true);

        builder.pop();

        builder.comment("Blood settings").push("blood");
        TILE_BLOOD = builder
                .comment("Allows blood on blocks.")
                .define("tile_blood", true);
        // -1 is both the default and the lower bound, so blood stays forever unless a day count
        // from 0 to 9999 is set.
        BLOOD_DESPAWN_DAYS = builder
                .comment("How many in-game days blood stays before disappearing. -1 disables it.")
                .defineInRange("bloodDespawnDays", -1, -1, 9999);
        builder.pop();

        // === Chance Settings ===
        builder.comment("Chance values for psycho behavior").push("psycho_chances");

        // Chances are fractions from 0.0 to 1.0, so the default 0.1 means one villager in ten.
        PSYCHO_CHANCE = builder.comment("A chance of a villager to be a psycho")
                .defineInRange("psychoChance", 0.1, 0.0, 1.0);

        PSYCHO_NIGHT_ATTACK_CHANCE = builder.comment("A chance of the next attack being at night; any daytime otherwise.")
                .defineInRange("psycho_night_attack_chance", 0.9, 0.0, 1.0);

        RANDOM_URGE_ATTACK_PLAYER = builder
                .comment("A chance to increase the base chance to attack a player by 2x (default 0.1 = 10% chance)")
                .defineInRange("urgeToAttackPlayerChance", 0.1, 0.0, 1.0);

        builder.pop();

        // === Attack Multipliers ===
        builder.comment("Attack chance multipliers").push("attack_multipliers");

        ANIMAL_ATTACK_MULTIPLIER = builder.comment("For chance to attack animals")
                .defineInRange("animalAttackMultiplier", 1.0, 0.0, 10.0);
        VILLAGER_ATTACK_MULTIPLIER = builder.comment("For chance to attack villagers")
                .defineInRange("villagerAttackMultiplier", 1.0, 0.0, 10.0);
        PLAYER_ATTACK_MULTIPLIER = builder.comment("For chance to attack players")
                .defineInRange("playerAttackMultiplier", 1.0, 0.0, 10.0);

        builder.pop();

        // === Rest Times ===
        builder.comment("Max 'Rest' times for a psycho villager (ticks, 20 ticks = 1 second).").push("rest_times");

        // Rest times are tick counts at 20 per second; with 24000 ticks per in-game day, 72000 is
        // three days, 480000 twenty days and 24000 one day. The upper bound is Integer.MAX_VALUE,
        // so any non-negative int is accepted.
        PLAYER_KILL_REST_TIME = builder.comment("Max rest time after killing a player")
                .defineInRange("playerKillRestTime", 72000, 0, Integer.MAX_VALUE);
        VILLAGER_KILL_REST_TIME = builder.comment("Max rest time after killing a villager")
                .defineInRange("villagerKillRestTime", 480000, 0, Integer.MAX_VALUE);
        OTHER_KILL_REST_TIME = builder.comment("Max rest time after killing an animal")
                .defineInRange("otherKillRestTime", 24000, 0, Integer.MAX_VALUE);

        // 60000 ticks is two and a half in-game days; the 12000 used by the two settings below is
        // half a day.
        FIRST_ASSIGN_MAX_REST_TIME = builder.comment("Max initial rest time assigned at spawn")
                .defineInRange("firstAssignMaxRestTime", 60000, 0, Integer.MAX_VALUE);

        BABY_NO_TARGET_REST_TIME = builder.comment("Max rest time when a psycho baby villager did not choose a target")
                .defineInRange("babyNoTargetRestTime", 12000, 0, Integer.MAX_VALUE);

        FAILED_CHASE_REST_TIME = builder.comment("Max rest time after a failed chase")
                .defineInRange("failedChaseRestTime", 12000, 0, Integer.MAX_VALUE);

        builder.pop();

        // === Psycho Attack Control ===
        builder.comment("Psycho behavior and targeting settings").push("psycho_behavior");

        COORDINATED_PSYCHOS = builder.comment("If true, psychos will attack ONLY players and their attacks will be coordinated.")
                .define("coordinatedPsychos", false);

        PSYCHOS_ATTACK_PLAYERS = builder.comment("If true, psychos can attack players.")
                .define("psychosAttackPlayers", true);
        PSYCHOS_ATTACK_VILLAGERS = builder.comment("If true, psychos can attack villagers.")
                .define("psychosAttackVillagers", true);
        PSYCHOS_ATTACK_ANIMALS = builder.comment("If true, psychos can attack animals.")
                .define("psychosAttackAnimals", true);
        PSYCHOS_ATTACK_PSYCHOS = builder.comment("If true, psychos can attack psychos.")
                .define("psychosAttackPsychos", true);

        EARLY_PLAYER_PROTECTION = builder.comment("If true, psychos will not target players for the first 1-2 days.")
                .define("earlyPlayerProtection", true);

        builder.pop();

        // === Roleplay Mode ===
        builder.comment("Roleplay mode").push("roleplay");
        // The key is just "enabled"; it stays distinct only because it sits under the roleplay
        // section, so moving it out of that push would change its path.
        ROLEPLAY = builder
                .comment("If true, a player holding the murder weapon is not targeted by psychos and sees psycho villagers' name tags in red; the holder's own name tag is hidden.")
                .define("enabled", false);
        builder.pop();

        // === Villager Behavior ===
        builder.comment("Villager settings").push("villagers");

        HEAL_VILLAGERS_IN_BEDS = builder.comment("If true, villagers regenerate health while sleeping in a bed.")
                .define("healVillagersInBeds", true);

        builder.pop();

        // === Spawning ===
        builder.comment("Spawning settings").push("spawning");

        DISABLE_HEADLESS_VILLAGER = builder.comment("If true, headless villagers will not spawn.")
                .define("disableHeadlessVillager", false);

        builder.pop();

        // === Psycho Mechanics ===
        builder.comment("Psycho mechanics (movement, obstacles, doors, mining)").push("psycho_mechanics");

        PSYCHO_JUMP = builder.comment("If true, psychos jump to reach targets on ledges and to leap gaps while chasing.")
                .define("psychoJump", true);

        PSYCHO_MINE = builder.comment("If true, psychos hand-mine simple blocks (wood, dirt, glass and the like) when a target is blocked.")
                .define("psychoMine", true);

        PSYCHO_DOOR_BREAK = builder.comment("If true, psychos break down closed doors that stand between them and a chased target instead of opening them.")
                .define("doorBreak", true);

        PSYCHO_MINE_REQUIRES_LOS = builder.comment("If true, psychos only mine blocks while they can see the target. If false they dig even when the target is hidden behind the block.")
                .define("requireLineOfSightToMine", false);

        builder.pop();

        // === Corpses ===
        builder.comment("Corpse settings").push("corpses");

        CORPSES = builder.comment("If true, corpses are enabled.")
                .define("corpses", true);
        CORPSES_DESPAWN = builder.comment("If true, corpses despawn.")
                .define("corpsesDespawn", false);
        // The range starts at 1, so despawn can't be set to zero days; the same holds for the
        // after-interaction count below.
        CORPSE_DESPAWN_DAYS = builder.comment("How many days a corpse stays before despawning (if corpsesDespawn is true).")
                .defineInRange("corpseDespawnDays", 6, 1, 999);
        CORPSE_DESPAWN_DAYS_AFTER_INTERACTION = builder.comment("How many days a corpse stays before despawning AFTER a player interacted with it (if corpsesDespawn is true).")
                .defineInRange("corpse_despawn_days_after_interaction", 1, 1, 999);
        PLAYER_KILL_CORPSES = builder.comment("If true, every player's kill drop corpse.")
                .define("player_kill_corpses", false);
        OTHER_KILL_CORPSES = builder.comment("If true, every non-player's kill drop corpse.")
                .define("other_kill_corpses", false);
        PLAYER_CORPSES = builder.comment("Allow player corpses.")
                .define("player_corpses", true);

        builder.pop();

        // === Compatibility ===
        builder.comment("Compatibility settings").push("compatibility");

        NOSTALGIC_VILLAGERS_COMPAT = builder.comment("Nostalgic villagers resource pack compat.")
                .define("nostalgic_villagers_compat", false);

        builder.pop();

        // === Wanderers ===
        builder.comment("Wanderer is a villager that spawns far near a player.").push("wanderer");

        WANDERER_SPAWN_CHANCE = builder.comment("Chance for a wanderer to spawn. Spawn attempts have 5 minutes interval.")
                .defineInRange("wandererSpawnChance", 0.12, 0, 1.0);
        WANDERER_PSYCHO_CHANCE = builder.comment("Chance for a wanderer to be a psycho")
                .defineInRange("wandererPsychoChance", 0.5, 0, 1.0);
        WANDERER_SPAWN_LIMIT = builder.comment("How many wanderers can spawn near players. Also if it equals 1 then wanderers won't spawn after a player kills a psycho wanderer.")
                .defineInRange("wandererSpawnLimit", 1, 0, 9999);
        // The default of 6000 ticks is the five-minute gap named in the spawn chance comment; the
        // floor of 1 keeps the interval above zero.
        WANDERER_SPAWN_INTERVAL = builder.comment("How many wanderers can spawn near players.")
                .defineInRange("wandererSpawnInterval", 6000, 1, 9999999);

        builder.pop();

        // === Item and drops ===
        builder.comment("Item and drops").push("item");

        // Stored as a plain string, so the builder does not check that it names a real item; the
        // default uses the namespace:path form.
        MURDER_WEAPON_ITEM_ID = builder.comment("What villagers use as a weapon and drop when killed; does not affect the damage. Killing with that item will drop corpses.")
                .define("murder_weapon_item_id", "minecraft:iron_hoe");
        DO_PSYCHO_DROP = builder.comment("If true, psychos drop their weapon when killed.")
                .define("do_psycho_drop", true);

        builder.pop();

        // === Messages ===
        builder.comment("Chat messages").push("messages");
        ANNOUNCE_VILLAGER_PSYCHO_STATUS = builder.comment("If true, a message revealing whether the villager was a psycho is sent in chat when a villager dies. Not sent when a player kills the villager with the murder weapon.")
                .define("announceVillagerPsychoStatus", false);
        builder.pop();

        // Building turns the collected definitions into the spec exposed as SPEC; no settings can
        // be added to it after this call.
        SPEC = builder.build();

        // Runs once per class load, after SPEC exists, and prints to standard output rather than
        // through a logger.
        if (DEBUG) {
            System.out.println("psycho_villagers Debug is ON.");
        }
    }

    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading event) {
        // ModConfigEvent is posted for each of the mod's configs, so the reference check limits
        // this handler to the config built from SPEC.
        if (event.getConfig().getSpec() == SPEC) {
            syncConfigValues();
        }
    }

    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading event) {
        // Same filter as onLoad, for when Forge reloads the file after it changes on disk.
        if (event.getConfig().getSpec() == SPEC) {
            syncConfigValues();
        }
    }

    private static void syncConfigValues() {
    }

    private static boolean isDebugOn() {
        try {
            // getenv returns null when the variable is unset and Objects.equals handles that,
            // giving false; the match is exact and case-sensitive, so "true" or "TRUE " does not
            // turn debug on.
            return Objects.equals(System.getenv("IS_DEBUG"), "TRUE");
        } catch (Exception ignored) {
            // A security manager can refuse environment access by throwing; that case also leaves
            // debug off instead of failing class loading.
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Purge Mode Runtime Config Mutation
    // Purge settings are applied directly onto the ForgeConfigSpec values.
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Forcibly remaps settings to purge-only values.
     */
    public static void applyPurgeModeRuntime() {
        // Murder/psycho
        PSYCHO_CHANCE.set(0.5);
        // Values go through set() on the same handles other code reads, so they take effect at the
        // next read without a reload event; settings not listed here, such as early player
        // protection and the jump, mine and door options, keep whatever value they had.
        RANDOM_URGE_ATTACK_PLAYER.set(1.0);

        ANIMAL_ATTACK_MULTIPLIER.set(1.0);
        VILLAGER_ATTACK_MULTIPLIER.set(2.0);
        // Each value set here lies inside the range its builder defined, for example 5.0 for the
        // player multiplier against a cap of 10.0, and 10 for the spawn interval against a floor
        // of 1.
        PLAYER_ATTACK_MULTIPLIER.set(5.0);

        // A rest of 2 ticks is a tenth of a second, so after a kill, a failed chase or being
        // assigned, a psycho is ready again almost at once.
        PLAYER_KILL_REST_TIME.set(2);
        VILLAGER_KILL_REST_TIME.set(2);
        OTHER_KILL_REST_TIME.set(2);

        FIRST_ASSIGN_MAX_REST_TIME.set(2);
        BABY_NO_TARGET_REST_TIME.set(2);
        FAILED_CHASE_REST_TIME.set(2);

        COORDINATED_PSYCHOS.set(false);
        PSYCHOS_ATTACK_PLAYERS.set(true);
        PSYCHOS_ATTACK_VILLAGERS.set(true);
        PSYCHOS_ATTACK_ANIMALS.set(true);
        PSYCHOS_ATTACK_PSYCHOS.set(true);

        CORPSES.set(true);
        CORPSES_DESPAWN.set(true);

        DO_PSYCHO_DROP.set(false);
        OTHER_KILL_CORPSES.set(true);
        PLAYER_KILL_CORPSES.set(true);
        PLAYER_CORPSES.set(true);

        PLAY_CHASE_MUSIC.set(true);
        PLAY_JUMPSCARE_SOUNDS.set(true);

        // A spawn chance of 1.0 means every spawn attempt passes its chance roll, and the 10-tick
        // interval puts attempts half a second apart.
        WANDERER_SPAWN_CHANCE.set(1.0);
        WANDERER_PSYCHO_CHANCE.set(0.75);
        WANDERER_SPAWN_LIMIT.set(15);
        WANDERER_SPAWN_INTERVAL.set(10);

        // Set before the PurgeConfig timers below; resetToDefaultRuntime reads this flag to decide
        // whether to touch those timers, and it does not set the flag back to false itself.
        PurgeConfig.enabled = true;

        // Timers / limits in PurgeConfig
        PurgeConfig.wandererAttackTimerMin = 60;
        PurgeConfig.wandererAttackTimerMax = 2400;
        PurgeConfig.wandererSpawnLimitMax = 200;
        // The spawn-limit function is chosen by this string; here the maximum is 200, whereas the
        // reset path writes -1.
        PurgeConfig.wandererSpawnLimitFunction = "EXPONENTIAL";

        syncConfigValues();
    }

    /**
     * Restores default config values.
     */
    public static void resetToDefaultRuntime() {
        // Each handle is restored to its builder default through getDefault(); the murder weapon
        // id, tile blood, blood despawn days and the death-announcement flag are not in this list
        // and keep their current values.
        PLAY_CHASE_MUSIC.set(PLAY_CHASE_MUSIC.getDefault());
        PLAY_JUMPSCARE_SOUNDS.set(PLAY_JUMPSCARE_SOUNDS.getDefault());
        PSYCHO_CHANCE.set(PSYCHO_CHANCE.getDefault());
        RANDOM_URGE_ATTACK_PLAYER.set(RANDOM_URGE_ATTACK_PLAYER.getDefault());
        ANIMAL_ATTACK_MULTIPLIER.set(ANIMAL_ATTACK_MULTIPLIER.getDefault());
        VILLAGER_ATTACK_MULTIPLIER.set(VILLAGER_ATTACK_MULTIPLIER.getDefault());
        PLAYER_ATTACK_MULTIPLIER.set(PLAYER_ATTACK_MULTIPLIER.getDefault());

        PLAYER_KILL_REST_TIME.set(PLAYER_KILL_REST_TIME.getDefault());
        VILLAGER_KILL_REST_TIME.set(VILLAGER_KILL_REST_TIME.getDefault());
        OTHER_KILL_REST_TIME.set(OTHER_KILL_REST_TIME.getDefault());
        FIRST_ASSIGN_MAX_REST_TIME.set(FIRST_ASSIGN_MAX_REST_TIME.getDefault());
        BABY_NO_TARGET_REST_TIME.set(BABY_NO_TARGET_REST_TIME.getDefault());
        FAILED_CHASE_REST_TIME.set(FAILED_CHASE_REST_TIME.getDefault());

        COORDINATED_PSYCHOS.set(COORDINATED_PSYCHOS.getDefault());
        PSYCHOS_ATTACK_PLAYERS.set(PSYCHOS_ATTACK_PLAYERS.getDefault());
        PSYCHOS_ATTACK_VILLAGERS.set(PSYCHOS_ATTACK_VILLAGERS.getDefault());
        PSYCHOS_ATTACK_ANIMALS.set(PSYCHOS_ATTACK_ANIMALS.getDefault());
        PSYCHOS_ATTACK_PSYCHOS.set(PSYCHOS_ATTACK_PSYCHOS.getDefault());

        EARLY_PLAYER_PROTECTION.set(EARLY_PLAYER_PROTECTION.getDefault());

        HEAL_VILLAGERS_IN_BEDS.set(HEAL_VILLAGERS_IN_BEDS.getDefault());

        DISABLE_HEADLESS_VILLAGER.set(DISABLE_HEADLESS_VILLAGER.getDefault());

        PSYCHO_JUMP.set(PSYCHO_JUMP.getDefault());
        PSYCHO_MINE.set(PSYCHO_MINE.getDefault());
        PSYCHO_DOOR_BREAK.set(PSYCHO_DOOR_BREAK.getDefault());
        PSYCHO_MINE_REQUIRES_LOS.set(PSYCHO_MINE_REQUIRES_LOS.getDefault());

        ROLEPLAY.set(ROLEPLAY.getDefault());

        CORPSES.set(CORPSES.getDefault());
        CORPSES_DESPAWN.set(CORPSES_DESPAWN.getDefault());
        CORPSE_DESPAWN_DAYS.set(CORPSE_DESPAWN_DAYS.getDefault());
        CORPSE_DESPAWN_DAYS_AFTER_INTERACTION.set(CORPSE_DESPAWN_DAYS_AFTER_INTERACTION.getDefault());
        PLAYER_CORPSES.set(PLAYER_CORPSES.getDefault());
        PLAYER_KILL_CORPSES.set(PLAYER_KILL_CORPSES.getDefault());
        OTHER_KILL_CORPSES.set(OTHER_KILL_CORPSES.getDefault());
        DO_PSYCHO_DROP.set(DO_PSYCHO_DROP.getDefault());

        NOSTALGIC_VILLAGERS_COMPAT.set(NOSTALGIC_VILLAGERS_COMPAT.getDefault());

        WANDERER_SPAWN_CHANCE.set(WANDERER_SPAWN_CHANCE.getDefault());
        WANDERER_PSYCHO_CHANCE.set(WANDERER_PSYCHO_CHANCE.getDefault());
        WANDERER_SPAWN_LIMIT.set(WANDERER_SPAWN_LIMIT.getDefault());
        WANDERER_SPAWN_INTERVAL.set(WANDERER_SPAWN_INTERVAL.getDefault());

        //leave purge settings as is if disabled
        if(!PurgeConfig.enabled) return;

        // Reached only while PurgeConfig.enabled is true; the timers get the same 60 and 2400 as
        // the purge method, and only the spawn-limit maximum differs, at -1 instead of 200.
        PurgeConfig.wandererAttackTimerMin = 60;
        PurgeConfig.wandererAttackTimerMax = 2400;
        PurgeConfig.wandererSpawnLimitMax = -1;
        PurgeConfig.wandererSpawnLimitFunction = "EXPONENTIAL";

        syncConfigValues();
    }
}
