// Stand-in for the NeoForge's ClientTickEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.client.event;

public class ClientTickEvent {
}
