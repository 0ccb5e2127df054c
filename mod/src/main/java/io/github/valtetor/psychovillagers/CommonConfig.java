package io.github.valtetor.psychovillagers;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.MOD)
public class CommonConfig {

    public static final boolean DEBUG = isDebugOn();
    public static final boolean DEBUG_LOG = isDebugOn();
    public static boolean IS_DEBUG = DEBUG;

    public static boolean DEBUG_NO_KILLER_GOAL = false;

    public static final float BABY_PITCH = 1.2f;

    public static boolean hasVillagerScreamMod = false;

    public static final ForgeConfigSpec.BooleanValue PLAY_HORROR_MUSIC;
    public static final ForgeConfigSpec.BooleanValue PLAY_JUMPSCARE_SOUNDS;
    public static final ForgeConfigSpec.BooleanValue PLAY_RISING_TENSION;
    public static final ForgeConfigSpec.BooleanValue RENDER_SCARED_FACE;

    public static final ForgeConfigSpec.DoubleValue PSYCHO_CHANCE;
    public static final ForgeConfigSpec.BooleanValue PSYCHO_BABIES;
    public static final ForgeConfigSpec.DoubleValue RANDOM_URGE_ATTACK_PLAYER;
    public static final ForgeConfigSpec.DoubleValue PSYCHO_NIGHT_ATTACK_CHANCE;
    public static final ForgeConfigSpec.BooleanValue NIGHT_ACTIVITY_ENABLED_PSYCHO;
    public static final ForgeConfigSpec.BooleanValue NIGHT_ACTIVITY_ENABLED_VILLAGER;
    public static final ForgeConfigSpec.DoubleValue PSYCHO_TYPE_NORMAL_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue PSYCHO_TYPE_MIMIC_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue PSYCHO_TYPE_KIDNAPPER_WEIGHT;
    public static final ForgeConfigSpec.BooleanValue PSYCHO_TYPE_ONCE_PER_WORLD;
    public static final ForgeConfigSpec.IntValue PSYCHO_KILL_REPUTATION;

    public static final ForgeConfigSpec.DoubleValue ANIMAL_ATTACK_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue VILLAGER_ATTACK_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue PLAYER_ATTACK_MULTIPLIER;

    public static final ForgeConfigSpec.DoubleValue PSYCHO_DAMAGE_MULTIPLIER;

    public static final ForgeConfigSpec.IntValue PLAYER_KILL_REST_MIN;
    public static final ForgeConfigSpec.IntValue PLAYER_KILL_REST_MAX;
    public static final ForgeConfigSpec.IntValue VILLAGER_KILL_REST_MIN;
    public static final ForgeConfigSpec.IntValue VILLAGER_KILL_REST_MAX;
    public static final ForgeConfigSpec.IntValue OTHER_KILL_REST_MIN;
    public static final ForgeConfigSpec.IntValue OTHER_KILL_REST_MAX;
    public static final ForgeConfigSpec.IntValue FIRST_ASSIGN_REST_MIN;
    public static final ForgeConfigSpec.IntValue FIRST_ASSIGN_REST_MAX;
    public static final ForgeConfigSpec.IntValue FAILED_CHASE_REST_MIN;
    public static final ForgeConfigSpec.IntValue FAILED_CHASE_REST_MAX;

    public static final ForgeConfigSpec.BooleanValue COORDINATED_PSYCHOS;
    public static final ForgeConfigSpec.BooleanValue PSYCHOS_ATTACK_PLAYERS;
    public static final ForgeConfigSpec.BooleanValue PSYCHOS_ATTACK_VILLAGERS;
    public static final ForgeConfigSpec.BooleanValue PSYCHOS_ATTACK_ANIMALS;
    public static final ForgeConfigSpec.BooleanValue PSYCHOS_ATTACK_PSYCHOS;
    public static final ForgeConfigSpec.IntValue MAX_TARGET_RANGE;

    public static final ForgeConfigSpec.BooleanValue CORPSES;
    public static final ForgeConfigSpec.BooleanValue CORPSES_DESPAWN;
    public static final ForgeConfigSpec.IntValue CORPSE_DESPAWN_DAYS;
    public static final ForgeConfigSpec.IntValue CORPSE_DESPAWN_DAYS_AFTER_INTERACTION;
    public static final ForgeConfigSpec.BooleanValue PLAYER_KILL_CORPSES;
    public static final ForgeConfigSpec.BooleanValue PLAYER_PSYCHO_KILLS_LEAVE_CORPSE;
    public static final ForgeConfigSpec.BooleanValue OTHER_KILL_CORPSES;
    public static final ForgeConfigSpec.BooleanValue PLAYER_CORPSES;

    public static final ForgeConfigSpec.BooleanValue EARLY_PLAYER_PROTECTION;

    public static final ForgeConfigSpec.BooleanValue HEAL_VILLAGERS_IN_BEDS;

    public static final ForgeConfigSpec.BooleanValue DISABLE_HEADLESS_VILLAGER;

    public static final ForgeConfigSpec.BooleanValue PSYCHO_JUMP;
    public static final ForgeConfigSpec.BooleanValue PSYCHO_MINE;
    public static final ForgeConfigSpec.BooleanValue PSYCHO_DOOR_BREAK;
    public static final ForgeConfigSpec.BooleanValue PSYCHO_MINE_REQUIRES_LOS;
    public static final ForgeConfigSpec.BooleanValue PSYCHO_CLIMB_LADDERS;
    public static final ForgeConfigSpec.BooleanValue PSYCHO_SECOND_WIND;

    public static final ForgeConfigSpec.BooleanValue ROLEPLAY;

    public static final ForgeConfigSpec.DoubleValue WANDERER_SPAWN_CHANCE;
    public static final ForgeConfigSpec.DoubleValue WANDERER_PSYCHO_CHANCE;
    public static final ForgeConfigSpec.IntValue WANDERER_SPAWN_LIMIT;
    public static final ForgeConfigSpec.IntValue WANDERER_SPAWN_INTERVAL;
    public static final ForgeConfigSpec.BooleanValue WANDERER_CARRIES_LIGHT;

    public static final ForgeConfigSpec.BooleanValue NOSTALGIC_VILLAGERS_COMPAT;

    public static final ForgeConfigSpec.ConfigValue<String> MURDER_WEAPON_ITEM_ID;
    public static final ForgeConfigSpec.BooleanValue DO_PSYCHO_DROP;
    public static final ForgeConfigSpec.BooleanValue TILE_BLOOD;
    public static final ForgeConfigSpec.IntValue BLOOD_DESPAWN_DAYS;

    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_VILLAGER_PSYCHO_STATUS;

    public static final ForgeConfigSpec.IntValue CONFIG_VERSION;

    public static final ForgeConfigSpec SPEC;

    private static final int CURRENT_CONFIG_VERSION = 3;

    private static final Map<ForgeConfigSpec.ConfigValue<?>, Object> PURGE_USER_VALUES = new HashMap<>();
    private static boolean purgePresetApplied = false;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        CONFIG_VERSION = b.comment("Config schema version. Do not edit.")
                .defineInRange("config_version", 1, 0, Integer.MAX_VALUE);

        b.comment("Client-side settings (sound, visuals, etc.)").push("client");
        PLAY_HORROR_MUSIC = b.comment("Play the mod's horror music (chase start, chase loop, chase end and rising tension)")
                .define("horrorMusic", true);
        PLAY_JUMPSCARE_SOUNDS = b.comment("Play jumpscare sounds").define("jumpscareSounds", true);
        PLAY_RISING_TENSION = b.comment("Play the rising tension track when a fragile player is being stalked").define("risingTension", true);
        RENDER_SCARED_FACE = b.comment("Render the scared villager face overlay").define("scaredFace", true);
        b.pop();

        b.comment("Blood settings").push("blood");
        TILE_BLOOD = b.comment("Allows blood on blocks.").define("tile_blood", true);
        BLOOD_DESPAWN_DAYS = b.comment("How many in-game days blood stays before disappearing. -1 disables it.")
                .defineInRange("bloodDespawnDays", -1, -1, 9999);
        b.pop();

        b.comment("Chance values for psycho behavior").push("psycho_chances");
        PSYCHO_CHANCE = b.comment("A chance of a villager to be a psycho. The default 0.1 also forces a psycho after 10 failed rolls; any other value is a pure chance.")
                .defineInRange("psychoChance", 0.1, 0.0f, 1.0f);
        PSYCHO_BABIES = b.comment("If true, babies born from breeding can become psychos at the same chance as naturally spawned villagers.")
                .define("psychoBabies", true);
        PSYCHO_NIGHT_ATTACK_CHANCE = b.comment("A chance of the next attack being at night; any daytime otherwise.")
                .defineInRange("psycho_night_attack_chance", 0.9, 0.0f, 1.0f);
        RANDOM_URGE_ATTACK_PLAYER = b.comment("Chance to force the next target to be a player (default 0.05 = 5% chance).")
                .defineInRange("urgeToAttackPlayerChance", 0.05, 0.0f, 1.0f);

        b.pop();

        b.push("night_activity");
        NIGHT_ACTIVITY_ENABLED_PSYCHO = b
                .define("enabled_psycho", true);
        NIGHT_ACTIVITY_ENABLED_VILLAGER = b
                .define("enabled_villager", true);

        b.pop();

        b.comment("Relative spawn weights for psycho types. -1 disables a type.").push("psycho_types");
        PSYCHO_TYPE_NORMAL_WEIGHT = b.comment("Relative weight of normal psychos.")
                .defineInRange("normal", 0.6, -1.0, 100.0);
        PSYCHO_TYPE_MIMIC_WEIGHT = b.comment("Relative weight of mimic psychos.")
                .defineInRange("mimic", 0.2, -1.0, 100.0);
        PSYCHO_TYPE_KIDNAPPER_WEIGHT = b.comment("Relative weight of kidnapper psychos.")
                .defineInRange("kidnapper", 0.2, -1.0, 100.0);
        PSYCHO_TYPE_ONCE_PER_WORLD = b.comment("If true, each psycho type other than normal can be spawned only once per world. Later rolls of that type become normal psychos.")
                .define("oncePerWorld", true);
        b.pop();

        b.comment("Reputation changes from killing psychos").push("reputation");
        PSYCHO_KILL_REPUTATION = b.comment("Reputation given to nearby villagers when a player kills a psycho. Set to 0 to disable.")
                .defineInRange("psychoKillReputation", 50, 0, 100);
        b.pop();

        b.comment("Attack chance multipliers").push("attack_multipliers");
        ANIMAL_ATTACK_MULTIPLIER = b.comment("For chance to attack animals")
                .defineInRange("animalAttackMultiplier", 1D, 0, 10D);
        VILLAGER_ATTACK_MULTIPLIER = b.comment("For chance to attack villagers")
                .defineInRange("villagerAttackMultiplier", 1D, 0, 10D);
        PLAYER_ATTACK_MULTIPLIER = b.comment("For chance to attack players")
                .defineInRange("playerAttackMultiplier", 1D, 0, 10D);
        b.pop();

        b.comment("Psycho damage").push("damage");
        PSYCHO_DAMAGE_MULTIPLIER = b.comment("Multiplier applied to damage dealt by psychos.")
                .defineInRange("psychoDamageMultiplier", 1D, 0, 100D);
        b.pop();

        b.comment("Rest times in minutes (1 minute = 1200 ticks). Each situation picks a random value between its min and max.").push("rest_minutes");
        PLAYER_KILL_REST_MIN = b.comment("Min minutes to rest after killing a player")
                .defineInRange("playerKillMin", 20, 0, Integer.MAX_VALUE);
        PLAYER_KILL_REST_MAX = b.comment("Max minutes to rest after killing a player")
                .defineInRange("playerKillMax", 80, 0, Integer.MAX_VALUE);
        VILLAGER_KILL_REST_MIN = b.comment("Min minutes to rest after killing a villager")
                .defineInRange("villagerKillMin", 10, 0, Integer.MAX_VALUE);
        VILLAGER_KILL_REST_MAX = b.comment("Max minutes to rest after killing a villager")
                .defineInRange("villagerKillMax", 60, 0, Integer.MAX_VALUE);
        OTHER_KILL_REST_MIN = b.comment("Min minutes to rest after killing an animal")
                .defineInRange("otherKillMin", 5, 0, Integer.MAX_VALUE);
        OTHER_KILL_REST_MAX = b.comment("Max minutes to rest after killing an animal")
                .defineInRange("otherKillMax", 40, 0, Integer.MAX_VALUE);
        FIRST_ASSIGN_REST_MIN = b.comment("Min minutes assigned as the initial rest at spawn")
                .defineInRange("firstAssignMin", 5, 0, Integer.MAX_VALUE);
        FIRST_ASSIGN_REST_MAX = b.comment("Max minutes assigned as the initial rest at spawn")
                .defineInRange("firstAssignMax", 50, 0, Integer.MAX_VALUE);
        FAILED_CHASE_REST_MIN = b.comment("Min minutes to rest after a failed chase")
                .defineInRange("failedChaseMin", 1, 0, Integer.MAX_VALUE);
        FAILED_CHASE_REST_MAX = b.comment("Max minutes to rest after a failed chase")
                .defineInRange("failedChaseMax", 20, 0, Integer.MAX_VALUE);
        b.pop();

        b.comment("Psycho behavior and targeting settings").push("psycho_behavior");
        COORDINATED_PSYCHOS = b.comment("If true, psychos will attack ONLY players and their attacks will be coordinated.")
                .define("coordinatedPsychos", false);
        PSYCHOS_ATTACK_PLAYERS = b.comment("If true, psychos can attack players.")
                .define("psychosAttackPlayers", true);
        PSYCHOS_ATTACK_VILLAGERS = b.comment("If true, psychos can attack villagers.")
                .define("psychosAttackVillagers", true);
        PSYCHOS_ATTACK_ANIMALS = b.comment("If true, psychos can attack animals.")
                .define("psychosAttackAnimals", true);
        PSYCHOS_ATTACK_PSYCHOS = b.comment("If true, psychos can attack psychos.")
                .define("psychosAttackPsychos", true);
        MAX_TARGET_RANGE = b.comment("Maximum horizontal distance for target selection. 128 cuts off the search box corners.")
                .defineInRange("maxTargetRange", 128, 1, 128);
        EARLY_PLAYER_PROTECTION = b.comment("If true, psychos will not target players for the first 1-2 days.")
                .define("earlyPlayerProtection", true);
        b.pop();

        b.comment("Roleplay mode").push("roleplay");
        ROLEPLAY = b.comment("If true, a player holding the murder weapon is not targeted by psychos and sees psycho villagers' name tags in red; the holder's own name tag is hidden.")
                .define("enabled", false);
        b.pop();

        b.comment("Villager settings").push("villagers");
        HEAL_VILLAGERS_IN_BEDS = b.comment("If true, villagers regenerate health while sleeping in a bed.")
                .define("healVillagersInBeds", true);
        b.pop();

        b.comment("Spawning settings").push("spawning");
        DISABLE_HEADLESS_VILLAGER = b.comment("If true, headless villagers will not spawn.")
                .define("disableHeadlessVillager", false);
        b.pop();

        b.comment("Psycho mechanics (movement, obstacles, doors, mining)").push("psycho_mechanics");
        PSYCHO_JUMP = b.comment("If true, psychos jump to reach targets on ledges and to leap gaps while chasing.")
                .define("psychoJump", true);
        PSYCHO_MINE = b.comment("If true, psychos hand-mine simple blocks (wood, dirt, glass and the like) when a target is blocked.")
                .define("psychoMine", true);
        PSYCHO_DOOR_BREAK = b.comment("If true, psychos break down closed doors that stand between them and a chased target instead of opening them.")
                .define("doorBreak", true);
        PSYCHO_MINE_REQUIRES_LOS = b.comment("If true, psychos only mine blocks while they can see the target. If false they dig even when the target is hidden behind the block.")
                .define("requireLineOfSightToMine", false);
        PSYCHO_CLIMB_LADDERS = b.comment("If true, psychos climb ladders when they need to follow a target up.")
                .define("climbLadders", true);
        PSYCHO_SECOND_WIND = b.comment("If true, a psycho that would be killed while it is not chasing its attacker cancels the fatal hit, heals to full hitpoints and attacks back. The same happens on the first hit it takes within 6 seconds of killing something. Works against any attacker, not only players.")
                .define("secondWind", true);
        b.pop();

        b.comment("Corpse settings").push("corpses");
        CORPSES = b.comment("If true, corpses are enabled.").define("corpses", true);
        CORPSES_DESPAWN = b.comment("If true, corpses despawn.").define("corpsesDespawn", false);
        CORPSE_DESPAWN_DAYS = b.comment("How many days a corpse stays before despawning (if corpsesDespawn is true).")
                .defineInRange("corpseDespawnDays", 6, 1, 999);
        CORPSE_DESPAWN_DAYS_AFTER_INTERACTION = b.comment("How many days a corpse stays before despawning AFTER a player interacted with it (if corpsesDespawn is true).")
                .defineInRange("corpse_despawn_days_after_interaction", 1, 1, 999);
        PLAYER_KILL_CORPSES = b.comment("If true, every player's kill drop corpse.").define("player_kill_corpses", false);
        PLAYER_PSYCHO_KILLS_LEAVE_CORPSE = b.comment("If true, a player killing a psycho outside the labyrinth leaves a corpse and blood, even without the murder weapon. Non-lethal player hits do not draw blood.")
                .define("player_psycho_kills_leave_corpse", true);
        OTHER_KILL_CORPSES = b.comment("If true, every non-player's kill drop corpse.").define("other_kill_corpses", false);
        PLAYER_CORPSES = b.comment("Allow player corpses.").define("player_corpses", true);
        b.pop();

        b.comment("Compatibility settings").push("compatibility");
        NOSTALGIC_VILLAGERS_COMPAT = b.comment("Nostalgic villagers resource pack compat.").define("nostalgic_villagers_compat", false);
        b.pop();

        b.comment("Wanderer is a villager that spawns far near a player.").push("wanderer");
        WANDERER_SPAWN_CHANCE = b.comment("Chance for a wanderer to spawn. Spawn attempts have 5 minutes interval.")
                .defineInRange("wandererSpawnChance", 0.12, 0.0f, 1.0f);
        WANDERER_PSYCHO_CHANCE = b.comment("Chance for a wanderer to be a psycho")
                .defineInRange("wandererPsychoChance", 0.5f, 0.0f, 1.0f);
        WANDERER_SPAWN_LIMIT = b.comment("How many wanderers can spawn near players. Also if it equals 1 then wanderers won't spawn after a player kills a psycho wanderer.")
                .defineInRange("wandererSpawnLimit", 1, 0, 9999);
        WANDERER_SPAWN_INTERVAL = b.comment("How many wanderers can spawn near players.")
                .defineInRange("wandererSpawnInterval", 6000, 1, 9999999);
        WANDERER_CARRIES_LIGHT = b.comment("If true, purge-night wanderers have a 10% chance to carry a torch (80%) or a lantern (20%).")
                .define("wandererCarriesLight", false);
        b.pop();

        b.comment("Item and drops").push("item");
        MURDER_WEAPON_ITEM_ID = b.comment("What villagers use as a weapon and drop when killed; does not affect the damage. Killing with that item will drop corpses.").define("murder_weapon_item_id", "minecraft:iron_hoe");
        DO_PSYCHO_DROP = b.comment("If true, psychos drop their weapon when killed.").define("do_psycho_drop", true);
        b.pop();

        b.comment("Chat messages").push("messages");
        ANNOUNCE_VILLAGER_PSYCHO_STATUS = b.comment("If true, a message revealing whether the villager was a psycho is sent in chat when a villager dies. Not sent when a player kills the villager with the murder weapon.")
                .define("announceVillagerPsychoStatus", false);
        b.pop();

        SPEC = b.build();

        if (DEBUG) System.out.println("psycho_villagers Debug is ON.");
    }

    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading event) {
        if (event.getConfig().getSpec() == SPEC) {
            syncConfigValues();
            migrateConfig();
        }
    }

    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            if (purgePresetApplied) {
                capturePurgeUserValues();
                applyPurgeModeRuntime();
            }

            syncConfigValues();
            migrateConfig();
        }
    }

    private static void syncConfigValues() {
    }

    //------------------- Config migration
    private static void migrateConfig() {
        int version = CONFIG_VERSION.get();
        boolean changed = false;


        if (version < 2) {
            changed |= migratePsychoTypeWeights();
        }

        if (version < 3) {
            RANDOM_URGE_ATTACK_PLAYER.set(0.05);
            changed = true;
        }

        if (version < CURRENT_CONFIG_VERSION) {
            CONFIG_VERSION.set(CURRENT_CONFIG_VERSION);
            changed = true;
        }

        if (changed) {
            saveUserConfig();
        }
    }

    // Psycho type weights that still match 0.8 / 0.1 / 0.1 are moved to 0.6 / 0.2 / 0.2.
    // Any other values are left alone, so user tweaks are preserved.
    private static boolean migratePsychoTypeWeights() {
        if (Double.compare(PSYCHO_TYPE_NORMAL_WEIGHT.get(), 0.8) == 0
                && Double.compare(PSYCHO_TYPE_MIMIC_WEIGHT.get(), 0.1) == 0
                && Double.compare(PSYCHO_TYPE_KIDNAPPER_WEIGHT.get(), 0.1) == 0) {
            PSYCHO_TYPE_NORMAL_WEIGHT.set(0.6);
            PSYCHO_TYPE_MIMIC_WEIGHT.set(0.2);
            PSYCHO_TYPE_KIDNAPPER_WEIGHT.set(0.2);

            return true;
        }
        return false;
    }

    //---------------------------------------------- DEBUG
    private static boolean isDebugOn() {
        try {
            return Objects.equals(System.getenv("IS_DEBUG"), "TRUE");
        }
        catch (Exception ignored) {
            return false;
        }
    }

    //------------------- Purge mode (runtime preset; saving writes the user's own values)

    private static ForgeConfigSpec.ConfigValue<?>[] purgePresetFields() {
        return new ForgeConfigSpec.ConfigValue<?>[]{
                PLAY_HORROR_MUSIC, PLAY_JUMPSCARE_SOUNDS, PSYCHO_CHANCE, RANDOM_URGE_ATTACK_PLAYER,
                ANIMAL_ATTACK_MULTIPLIER, VILLAGER_ATTACK_MULTIPLIER, PLAYER_ATTACK_MULTIPLIER,
                PLAYER_KILL_REST_MIN, PLAYER_KILL_REST_MAX, VILLAGER_KILL_REST_MIN, VILLAGER_KILL_REST_MAX,
                OTHER_KILL_REST_MIN, OTHER_KILL_REST_MAX, FIRST_ASSIGN_REST_MIN, FIRST_ASSIGN_REST_MAX,
                FAILED_CHASE_REST_MIN, FAILED_CHASE_REST_MAX,
                COORDINATED_PSYCHOS, PSYCHOS_ATTACK_PLAYERS, PSYCHOS_ATTACK_VILLAGERS, PSYCHOS_ATTACK_ANIMALS, PSYCHOS_ATTACK_PSYCHOS,
                CORPSES, CORPSES_DESPAWN, DO_PSYCHO_DROP, OTHER_KILL_CORPSES, PLAYER_KILL_CORPSES, PLAYER_CORPSES,
                WANDERER_SPAWN_CHANCE, WANDERER_PSYCHO_CHANCE, WANDERER_SPAWN_LIMIT, WANDERER_SPAWN_INTERVAL
        };
    }

    private static void capturePurgeUserValues() {
        PURGE_USER_VALUES.clear();
        for (ForgeConfigSpec.ConfigValue<?> field : purgePresetFields()) {
            PURGE_USER_VALUES.put(field, field.get());
        }
        purgePresetApplied = true;
    }

    private static void restorePurgeUserValues() {
        if (!purgePresetApplied) return;

        for (ForgeConfigSpec.ConfigValue<?> field : purgePresetFields()) {
            Object user = PURGE_USER_VALUES.get(field);
            ((ForgeConfigSpec.ConfigValue) field).set(user != null ? user : field.getDefault());
        }

        PURGE_USER_VALUES.clear();
        purgePresetApplied = false;
    }

    // Update a preset-controlled field and remember the value to restore after purge mode.
    public static void setUserConfigValue(ForgeConfigSpec.ConfigValue<?> field, Object value) {
        ((ForgeConfigSpec.ConfigValue) field).set(value);

        if (purgePresetApplied) {
            PURGE_USER_VALUES.put(field, value);
        }
    }

    // Save only the user's real settings so purge-mode values never end up written to disk.
    public static void saveUserConfig() {
        if (!purgePresetApplied) {
            SPEC.save();
            return;
        }

        ForgeConfigSpec.ConfigValue<?>[] fields = purgePresetFields();
        Object[] live = new Object[fields.length];
        Object[] user = new Object[fields.length];

        for (int i = 0; i < fields.length; i++) {
            live[i] = fields[i].get();
            user[i] = PURGE_USER_VALUES.get(fields[i]);
        }

        for (int i = 0; i < fields.length; i++) {
            ((ForgeConfigSpec.ConfigValue) fields[i]).set(user[i] != null ? user[i] : fields[i].getDefault());
        }

        SPEC.save();

        for (int i = 0; i < fields.length; i++) {
            ((ForgeConfigSpec.ConfigValue) fields[i]).set(live[i]);
        }
    }

    // Purge-mode preset. Applied in memory only; the user's own values are kept aside
    // so saveUserConfig writes those and resetToDefaultRuntime can restore them.
    public static void applyPurgeModeRuntime() {
        if (!purgePresetApplied) {
            capturePurgeUserValues();
        }

        PSYCHO_CHANCE.set(0.5);
        RANDOM_URGE_ATTACK_PLAYER.set(1.0);
        ANIMAL_ATTACK_MULTIPLIER.set(1.0);
        VILLAGER_ATTACK_MULTIPLIER.set(2.0);
        PLAYER_ATTACK_MULTIPLIER.set(5.0);

        PLAYER_KILL_REST_MIN.set(0);
        PLAYER_KILL_REST_MAX.set(0);
        VILLAGER_KILL_REST_MIN.set(0);
        VILLAGER_KILL_REST_MAX.set(0);
        OTHER_KILL_REST_MIN.set(0);
        OTHER_KILL_REST_MAX.set(0);
        FIRST_ASSIGN_REST_MIN.set(0);
        FIRST_ASSIGN_REST_MAX.set(0);
        FAILED_CHASE_REST_MIN.set(0);
        FAILED_CHASE_REST_MAX.set(0);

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

        PLAY_HORROR_MUSIC.set(true);
        PLAY_JUMPSCARE_SOUNDS.set(true);

        WANDERER_SPAWN_CHANCE.set(1.0);
        WANDERER_PSYCHO_CHANCE.set(0.75);
        WANDERER_SPAWN_LIMIT.set(15);
        WANDERER_SPAWN_INTERVAL.set(10);

        PurgeConfig.enabled = true;
        PurgeConfig.wandererAttackTimerMin = 60;
        PurgeConfig.wandererAttackTimerMax = 2400;
        PurgeConfig.wandererSpawnLimitMax = 200;
        PurgeConfig.wandererSpawnLimitFunction = "EXPONENTIAL";

        syncConfigValues();
    }

    public static void resetToDefaultRuntime() {
        restorePurgeUserValues();

        if (!PurgeConfig.enabled) return;

        PurgeConfig.wandererAttackTimerMin = 60;
        PurgeConfig.wandererAttackTimerMax = 2400;
        PurgeConfig.wandererSpawnLimitMax = -1;
        PurgeConfig.wandererSpawnLimitFunction = "EXPONENTIAL";

        syncConfigValues();
    }


}
