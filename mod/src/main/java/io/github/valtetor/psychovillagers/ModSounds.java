/*
 * Declares the mod's custom sound events and registers them with Forge through a DeferredRegister
 * under the psycho_villagers namespace. Each string id is used twice: as the registry name and as
 * the path of the ResourceLocation its supplier builds, so the two always match. The
 * RegistryObject fields are handles that only resolve once register(bus) has attached the deferred
 * register and the registry event has run. Calling get() on them earlier fails. byName adds
 * string-keyed lookup of these handles.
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
     * These ids are the keys that other code matches against. ClientEventListener.HORROR_MUSIC
     * repeats several of them as string literals, so renaming an id here also means updating those
     * literals.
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

    public static String RISING_TENSION_ID = "rising_tension";
    public static String INTENSE_ID = "intense";
    /**
     * The registered path is page_flip_soft_01, which differs from the field name.
     * ClientPacketHandler plays this sound through the PAGE_FLIP handle when it opens the notepad.
     */
    public static String PAGE_FLIP_ID = "page_flip_soft_01";

    public static String RISING_TENSION_STOP_ID = "rising_tension_stop";

    /**
     * Every sound below is queued on this one register. Entries are created only when the registry
     * event runs after register(bus), not when these fields are initialised.
     */
    private static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "psycho_villagers");

    /**
     * Each supplier builds its SoundEvent lazily from the same id. Calling register(bus) first
     * initialises this class, which runs all of these static initialisers, so every entry is
     * already queued before the register is attached to the bus.
     */
    public static final RegistryObject<SoundEvent> VILLAGER_SCREAM_SOUND =
            SOUND_EVENTS.register(VILLAGER_SCREAM_SOUND_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_SCREAM_SOUND_ID)));
    public static final RegistryObject<SoundEvent> VILLAGER_PSYCHO_LAUGH_SOUND =
            SOUND_EVENTS.register(VILLAGER_PSYCHO_LAUGH_SOUND_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_PSYCHO_LAUGH_SOUND_ID)));
    public static final RegistryObject<SoundEvent> HORROR_SOUND =
            SOUND_EVENTS.register(HORROR_SOUND_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", HORROR_SOUND_ID)));
    public static final RegistryObject<SoundEvent> CHASE_START =
            SOUND_EVENTS.register(CHASE_START_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", CHASE_START_ID)));
    public static final RegistryObject<SoundEvent> CHASE_LOOP =
            SOUND_EVENTS.register(CHASE_LOOP_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", CHASE_LOOP_ID)));
    public static final RegistryObject<SoundEvent> CHASE_END =
            SOUND_EVENTS.register(CHASE_END_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", CHASE_END_ID)));
    public static final RegistryObject<SoundEvent> VILLAGER_OPEN_THE_NOOR =
            SOUND_EVENTS.register(VILLAGER_OPEN_THE_NOOR_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_OPEN_THE_NOOR_ID)));
    public static final RegistryObject<SoundEvent> JUMPSCARE_LONG =
            SOUND_EVENTS.register(JUMPSCARE_LONG_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", JUMPSCARE_LONG_ID)));
    public static final RegistryObject<SoundEvent> JUMPSCARE =
            SOUND_EVENTS.register(JUMPSCARE_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", JUMPSCARE_ID)));
    public static final RegistryObject<SoundEvent> VILLAGER_HOW_BAD_IS_IT =
            SOUND_EVENTS.register(VILLAGER_HOW_BAD_IS_IT_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_HOW_BAD_IS_IT_ID)));
    public static final RegistryObject<SoundEvent> DO_YOU_HAVE_ANY_IBUPROFEN =
            SOUND_EVENTS.register(DO_YOU_HAVE_ANY_IBUPROFEN_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", DO_YOU_HAVE_ANY_IBUPROFEN_ID)));
    public static final RegistryObject<SoundEvent> PARANOIA =
            SOUND_EVENTS.register(PARANOIA_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", PARANOIA_ID)));
    public static final RegistryObject<SoundEvent> VILLAGER_ECHO_SCREAM =
            SOUND_EVENTS.register(VILLAGER_ECHO_SCREAM_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_ECHO_SCREAM_ID)));
    public static final RegistryObject<SoundEvent> SIREN =
            SOUND_EVENTS.register(SIREN_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", SIREN_ID)));
    public static final RegistryObject<SoundEvent> VILLAGER_LET_ME_TELL_YOU_SOMETHING =
            SOUND_EVENTS.register(VILLAGER_LET_ME_TELL_YOU_SOMETHING_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_LET_ME_TELL_YOU_SOMETHING_ID)));
    public static final RegistryObject<SoundEvent> KILL =
            SOUND_EVENTS.register(KILL_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", KILL_ID)));
    public static final RegistryObject<SoundEvent> RISING_TENSION =
            SOUND_EVENTS.register(RISING_TENSION_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", RISING_TENSION_ID)));
    public static final RegistryObject<SoundEvent> INTENSE =
            SOUND_EVENTS.register(INTENSE_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", INTENSE_ID)));
    public static final RegistryObject<SoundEvent> PAGE_FLIP =
            SOUND_EVENTS.register(PAGE_FLIP_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", PAGE_FLIP_ID)));

    /**
     * This lookup is immutable and holds a single entry. Calling get with any other id returns
     * null, including ids declared above, and put throws.
     */
    public static Map<String, RegistryObject<SoundEvent>> byName = Map.of(
            VILLAGER_LET_ME_TELL_YOU_SOMETHING_ID, VILLAGER_LET_ME_TELL_YOU_SOMETHING
    );

    /**
     * This must run during mod construction, before the registries are built, and Forge expects
     * the mod event bus here. Otherwise none of the handles above ever resolve.
     */
    public static void register(IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }

}
