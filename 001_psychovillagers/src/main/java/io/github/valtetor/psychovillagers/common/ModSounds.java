/*
 * Declares nine sound events in a DeferredRegister under the psycho_villagers namespace. Each one
 * is built by SoundEvent.m_262824_ from a ResourceLocation whose path is the same ID string that
 * names its registry entry. register must be given the mod's event bus, and the DeferredRegister
 * then runs the suppliers during registration. The RegistryObject fields can only be resolved
 * after that has happened.
 */
package io.github.valtetor.psychovillagers.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {

    /**
     * Each ID serves as both the registry name and the resource path, so renaming one changes the
     * location the sound is registered under.
     */
    public static String VILLAGER_SCREAM_SOUND_ID = "victim_villager_scream";
    public static String VILLAGER_PSYCHO_LAUGH_SOUND_ID = "villager_evil_laugh";
    public static String HORROR_SOUND_ID = "horror_sound";
    public static String VILLAGER_OPEN_THE_NOOR_ID = "villager_open_the_noor";
    public static String JUMPSCARE_LONG_ID = "jumpscare_long";
    public static String VILLAGER_HOW_BAD_IS_IT_ID = "villager_how_bad_is_it";
    public static String PARANOIA_ID = "paranoia";
    public static String VILLAGER_ECHO_SCREAM_ID = "villager_echo_scream";
    public static String SIREN_ID = "siren";

    /**
     * This is private, so entries come only from the fields below, which are all added during
     * class initialization, before register is called.
     */
    private static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "psycho_villagers");

    /**
     * The supplier is deferred, so the SoundEvent is created by the register during registration
     * rather than when this field is initialized.
     */
    public static final RegistryObject<SoundEvent> VILLAGER_SCREAM_SOUND =
            SOUND_EVENTS.register(VILLAGER_SCREAM_SOUND_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_SCREAM_SOUND_ID)));

    public static final RegistryObject<SoundEvent> VILLAGER_PSYCHO_LAUGH_SOUND =
            SOUND_EVENTS.register(VILLAGER_PSYCHO_LAUGH_SOUND_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_PSYCHO_LAUGH_SOUND_ID)));

    public static final RegistryObject<SoundEvent> HORROR_SOUND =
            SOUND_EVENTS.register(HORROR_SOUND_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", HORROR_SOUND_ID)));

    public static final RegistryObject<SoundEvent> VILLAGER_OPEN_THE_NOOR =
            SOUND_EVENTS.register(VILLAGER_OPEN_THE_NOOR_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_OPEN_THE_NOOR_ID)));

    public static final RegistryObject<SoundEvent> JUMPSCARE_LONG =
            SOUND_EVENTS.register(JUMPSCARE_LONG_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", JUMPSCARE_LONG_ID)));

    public static final RegistryObject<SoundEvent> VILLAGER_HOW_BAD_IS_IT =
            SOUND_EVENTS.register(VILLAGER_HOW_BAD_IS_IT_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_HOW_BAD_IS_IT_ID)));

    public static final RegistryObject<SoundEvent> PARANOIA =
            SOUND_EVENTS.register(PARANOIA_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", PARANOIA_ID)));

    public static final RegistryObject<SoundEvent> VILLAGER_ECHO_SCREAM =
            SOUND_EVENTS.register(VILLAGER_ECHO_SCREAM_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", VILLAGER_ECHO_SCREAM_ID)));

    public static final RegistryObject<SoundEvent> SIREN =
            SOUND_EVENTS.register(SIREN_ID, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("psycho_villagers", SIREN_ID)));

    /**
     * This must run before the bus fires registration, or none of the nine sounds gets registered.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
