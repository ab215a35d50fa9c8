// Stand-in for NeoForge's Event, not the real one: the plain base class of every event posted on a bus.
package net.neoforged.bus.api;

public abstract class Event {
    // Read and written only through ICancellableEvent, for events that implement it.
    boolean canceled;

    protected Event() {
    }
}
