/*
 * Builds the mod's Forge config spec in named sections (client sounds, psycho chances, attack
 * multipliers, rest times, other) and holds a few fixed constants and a debug flag read from the
 * environment. Static initializers run in textual order, so DEBUG is computed before the debug
 * message prints and before the spec is built. When Forge loads or reloads this spec on the mod
 * event bus, the psycho chance is copied into a static field of PsychoAssignerOnEvent.
 */
package io.github.valtetor.psychovillagers;

import io.github.valtetor.psychovillagers.server.PsychoAssignerOnEvent;

import java.util.Objects;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Registration on the MOD bus is what delivers the ModConfigEvent Loading and Reloading events to
 * the static handlers below.
 */
@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * Evaluated once when the class initializes; changing IS_DEBUG later has no effect until
     * restart.
     */
    public static final boolean DEBUG = isDebugOn();
    public static final float BABY_PITCH = 1.2f;
    /**
     * Mutable and false by default; nothing in this class ever sets it.
     */
    public static boolean hasVillagerScreamMod = false;

    static {
        if (DEBUG) {
            System.out.println("psycho_villagers Debug is ON.");
        }
    }

    /**
     * Each push opens a section that the matching pop closes, so keys nest under it, e.g.
     * psychoChances.psychoChance; all sections must be closed before build.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.BooleanValue PLAY_CHASE_MUSIC;
    public static final ForgeConfigSpec.BooleanValue PLAY_JUMPSCARE_SOUNDS;

    public static final ForgeConfigSpec.DoubleValue PSYCHO_CHANCE;
    public static final ForgeConfigSpec.DoubleValue RANDOM_URGE_ATTACK_PLAYER;
    public static final ForgeConfigSpec.DoubleValue ANIMAL_ATTACK_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue VILLAGER_ATTACK_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue PLAYER_ATTACK_MULTIPLIER;

    public static final ForgeConfigSpec.IntValue PLAYER_KILL_REST_TIME;
    public static final ForgeConfigSpec.IntValue VILLAGER_KILL_REST_TIME;
    public static final ForgeConfigSpec.IntValue OTHER_KILL_REST_TIME;
    public static final ForgeConfigSpec.IntValue FIRST_ASSIGN_MAX_REST_TIME;
    public static final ForgeConfigSpec.IntValue BABY_NO_TARGET_REST_TIME;
    public static final ForgeConfigSpec.IntValue FAILED_CHASE_REST_TIME;
    public static final ForgeConfigSpec.BooleanValue LIMIT_OPEN_THE_NOOR_FREQUENCY;

    /**
     * Assigned only after every value is defined; the handlers compare the loaded config's spec
     * against this exact instance.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        BUILDER.comment("Client stuff").push("Client_stuff");

        PLAY_CHASE_MUSIC = BUILDER.comment("Play chase music").define("chaseMusic", true);
        PLAY_JUMPSCARE_SOUNDS = BUILDER.comment("Play jumpscare sounds").define("jumpscareSounds", true);

        BUILDER.pop();
        BUILDER.comment("Various chance values").push("psychoChances");

        // Stored as a double limited to 0 to 1, where 0.1 means a ten percent chance.
        PSYCHO_CHANCE = BUILDER.comment("A chance of a villager to be a psycho")
                .defineInRange("psychoChance", 0.1d, 0d, 1d);
        RANDOM_URGE_ATTACK_PLAYER = BUILDER
                .comment("A chance to increase the base chance to attack a player by 2x (default 0.1 = 10% chance)")
                .defineInRange("urgeToAttackPlayerChance", 0.1d, 0d, 1d);

        BUILDER.pop();
        BUILDER.comment("Multipliers").push("multipliers");

        ANIMAL_ATTACK_MULTIPLIER = BUILDER.comment("For chance to attack animals").defineInRange("animalAttackMultiplier", 1.0d, 0, 10.0d);
        VILLAGER_ATTACK_MULTIPLIER = BUILDER.comment("For chance to attack villagers").defineInRange("villagerAttackMultiplier", 1.0d, 0, 10.0d);
        PLAYER_ATTACK_MULTIPLIER = BUILDER.comment("For chance to attack players").defineInRange("playerAttackMultiplier", 1.0d, 0, 10.0d);

        BUILDER.pop();
        // Values are in ticks at 20 per second, so the default 72000 for a player kill is 3600
        // seconds, one hour, and 36000 is thirty minutes.
        BUILDER.comment("'Rest' times for a psycho villager (ticks, 20 ticks = 1 second)").push("restTimes");

        PLAYER_KILL_REST_TIME = BUILDER.comment("Rest time after killing a player")
                .defineInRange("playerKillRestTime", 72000, 0, Integer.MAX_VALUE);
        VILLAGER_KILL_REST_TIME = BUILDER.comment("Rest time after killing a villager")
                .defineInRange("villagerKillRestTime", 36000, 0, Integer.MAX_VALUE);
        OTHER_KILL_REST_TIME = BUILDER.comment("Rest time after killing an animal")
                .defineInRange("otherKillRestTime", 18000, 0, Integer.MAX_VALUE);
        FIRST_ASSIGN_MAX_REST_TIME = BUILDER.comment("Max initial rest time assigned at spawn")
                .defineInRange("firstAssignMaxRestTime", 12000, 0, Integer.MAX_VALUE);
        BABY_NO_TARGET_REST_TIME = BUILDER.comment("Rest time when a psycho baby villager did not choose a target")
                .defineInRange("babyNoTargetRestTime", 9000, 0, Integer.MAX_VALUE);
        FAILED_CHASE_REST_TIME = BUILDER.comment("Rest time after a failed chase")
                .defineInRange("failedChaseRestTime", 9000, 0, Integer.MAX_VALUE);

        BUILDER.pop();
        BUILDER.comment("Other values").push("other");

        LIMIT_OPEN_THE_NOOR_FREQUENCY = BUILDER.
                comment("Should headless villagers spawn once per player per world (true), or should it keep spawning every few days (false)")
                .define("limitHeadlessVillager", true);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading event) {
        // Reference comparison, so only events for this spec trigger a sync and any other config
        // is ignored.
        if (event.getConfig().getSpec() == Config.SPEC) {
            syncConfigValues();
        }
    }

    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading event) {
        // Same check as on load, so edits picked up at runtime refresh the copied value too.
        if (event.getConfig().getSpec() == Config.SPEC) {
            syncConfigValues();
        }
    }

    /**
     * Only the psycho chance is pushed out, narrowed from double to float; the other values stay
     * in their config holders.
     */
    private static void syncConfigValues() {
        PsychoAssignerOnEvent.PSYCHO_CHANCE = PSYCHO_CHANCE.get().floatValue();
    }

    /**
     * True only when IS_DEBUG is exactly "TRUE", case-sensitive; an unset variable gives null and
     * thus false, and an exception from getenv is swallowed, leaving false.
     */
    public static boolean isDebugOn() {
        boolean debug = false;
        try {
            debug = Objects.equals(System.getenv("IS_DEBUG"), "TRUE");
        } catch (Exception ignored) {
        }

        return debug;
    }
}
