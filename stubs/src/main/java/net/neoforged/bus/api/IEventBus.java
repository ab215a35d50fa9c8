// Stand-in for NeoForge's IEventBus, not the real one: listeners by event type, posting calls each matching one.
package net.neoforged.bus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /**
     * The listener's event type is read from the method reference or lambda itself (see
     * net.neoforged.bus.EventBus), which is why the listener is a Serializable consumer.
     */
    <T extends Event> void addListener(Listener<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Registers the @SubscribeEvent methods of a class (static ones) or of an object (instance ones). */
    void register(Object target);

    <T extends Event> T post(T event);

    @FunctionalInterface
    interface Listener<T extends Event> extends Consumer<T>, Serializable {
    }
}
