/*
 * Declares the mod's sound events and registers them through one Forge DeferredRegister under the
 * namespace psycho_villagers. Each public string holds a sound path. Each RegistryObject field
 * registers a supplier that builds a SoundEvent for that path, and byName offers lookup by string
 * for one of them. The fields are filled when the class loads, but the SoundEvents are created
 * only after register(bus) has attached the deferred register to an event bus and the registry
 * event fires, so get() on any field before then yields no sound.
 */
package io.github.valtetor.psychovillagers;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {

    /**
     * Each ID is used twice while the class initialises: as the registry name and as the path of
     * the sound's own ResourceLocation, so SIREN_ID gives psycho_villagers:siren in both places.
     * The fields are not final, but reassigning one later changes neither the registered sound nor
     * the byName key, which were both fixed during initialisation.
     */
    public static String VILLAGER_SCREAM_SOUND_ID = "victim_villager_scream";
    public static String VILLAGER_PSYCHO_LAUGH_SOUND_ID = "villager_evil_laugh";
    public static String HORROR_SOUND_ID = "horror_sound";
    public static String CHASE_START_ID = "chase_start";
    public static String CHASE_LOOP_ID = "chase_loop";
    public static String CHASE_END_ID = "chase_end";
    public static String VILLAGER_OPEN_THE_NOOR_ID = "villager_open_the_noor";
    public static String JUMPSCARE_LONG_ID = "jumpscare_long";
    public static String JUMPSCARE_ID = "jumpscare";
    public static String VILLAGER_HOW_BAD_IS_IT_ID = "villager_how_bad_is_it";
    public static String DO_YOU_HAVE_ANY_IBUPROFEN_ID = "do_you_have_any_ibuprofen";
    public static String PARANOIA_ID = "paranoia";
    public static String VILLAGER_ECHO_SCREAM_ID = "villager_echo_scream";
    public static String SIREN_ID = "siren";
    public static String VILLAGER_LET_ME_TELL_YOU_SOMETHING_ID = "villager_let_me_tell_you_something";
    public static String KILL_ID = "kill";

    /**
     * This namespace has to match the one passed to ResourceLocation in every supplier below. All
     * sixteen entries use the same literal, so each registry name and sound location agree.
     */
    private static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "psycho_villagers");

    /**
     * The supplier is not run here, because register only records it and the registry calls it
     * later. That is why these static final fields hold nothing usable at class load.
     */
    public static final RegistryObject<SoundEvent> VILLAGER_SCREAM_SOUND =
            SOUND_EVENTS.register(VILLAGER_SCREAM_SOUND_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_SCREAM_SOUND_ID)));

    public static final RegistryObject<SoundEvent> VILLAGER_PSYCHO_LAUGH_SOUND =
            SOUND_EVENTS.register(VILLAGER_PSYCHO_LAUGH_SOUND_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_PSYCHO_LAUGH_SOUND_ID)));

    public static final RegistryObject<SoundEvent> HORROR_SOUND =
            SOUND_EVENTS.register(HORROR_SOUND_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", HORROR_SOUND_ID)));

    public static final RegistryObject<SoundEvent> CHASE_START =
            SOUND_EVENTS.register(CHASE_START_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", CHASE_START_ID)));

    public static final RegistryObject<SoundEvent> CHASE_LOOP =
            SOUND_EVENTS.register(CHASE_LOOP_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", CHASE_LOOP_ID)));

    public static final RegistryObject<SoundEvent> CHASE_END =
            SOUND_EVENTS.register(CHASE_END_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", CHASE_END_ID)));

    public static final RegistryObject<SoundEvent> VILLAGER_OPEN_THE_NOOR =
            SOUND_EVENTS.register(VILLAGER_OPEN_THE_NOOR_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_OPEN_THE_NOOR_ID)));

    public static final RegistryObject<SoundEvent> JUMPSCARE_LONG =
            SOUND_EVENTS.register(JUMPSCARE_LONG_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", JUMPSCARE_LONG_ID)));

    public static final RegistryObject<SoundEvent> JUMPSCARE =
            SOUND_EVENTS.register(JUMPSCARE_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", JUMPSCARE_ID)));

    public static final RegistryObject<SoundEvent> VILLAGER_HOW_BAD_IS_IT =
            SOUND_EVENTS.register(VILLAGER_HOW_BAD_IS_IT_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_HOW_BAD_IS_IT_ID)));

    public static final RegistryObject<SoundEvent> DO_YOU_HAVE_ANY_IBUPROFEN =
            SOUND_EVENTS.register(DO_YOU_HAVE_ANY_IBUPROFEN_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", DO_YOU_HAVE_ANY_IBUPROFEN_ID)));

    public static final RegistryObject<SoundEvent> PARANOIA =
            SOUND_EVENTS.register(PARANOIA_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", PARANOIA_ID)));

    public static final RegistryObject<SoundEvent> VILLAGER_ECHO_SCREAM =
            SOUND_EVENTS.register(VILLAGER_ECHO_SCREAM_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_ECHO_SCREAM_ID)));

    public static final RegistryObject<SoundEvent> SIREN =
            SOUND_EVENTS.register(SIREN_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", SIREN_ID)));

    public static final RegistryObject<SoundEvent> VILLAGER_LET_ME_TELL_YOU_SOMETHING =
            SOUND_EVENTS.register(VILLAGER_LET_ME_TELL_YOU_SOMETHING_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_LET_ME_TELL_YOU_SOMETHING_ID)));

    public static final RegistryObject<SoundEvent> KILL =
            SOUND_EVENTS.register(KILL_ID,
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath("psycho_villagers", KILL_ID)));

    /**
     * Holds a single entry keyed by its ID string. Map.of makes it immutable, so get for any other
     * sound ID returns null and any put throws.
     */
    public static Map<String, RegistryObject<SoundEvent>> byName = Map.of(
            VILLAGER_LET_ME_TELL_YOU_SOMETHING_ID, VILLAGER_LET_ME_TELL_YOU_SOMETHING
    );

    /**
     * Must be called with the mod's event bus during setup, before the registry event fires.
     * Without it none of the suppliers above run and every RegistryObject stays empty.
     */
    public static void register(IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
