// Stand-in for Forge 47 for Minecraft 1.20.1: IEventBus, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class: its static @SubscribeEvent methods; any other object: its instance @SubscribeEvent methods. */
    void register(Object target);

    /** The event type is taken from the consumer (lambda or method reference). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Posts to every matching listener; true when the event ended canceled. */
    boolean post(Event event);
}
