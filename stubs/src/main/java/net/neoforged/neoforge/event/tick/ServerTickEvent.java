// Stand-in for the NeoForge's ServerTickEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
}
