// Stand-in for the NeoForge's ServerStoppingEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.event.server;

public class ServerStoppingEvent {
}
