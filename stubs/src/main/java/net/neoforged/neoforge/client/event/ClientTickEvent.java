// Stand-in for NeoForge's ClientTickEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus around each client tick: Pre before the tick's work, Post after it. */
public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
