// Stand-in for the NeoForge's RegisterClientPayloadHandlersEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.client.network.event;

public class RegisterClientPayloadHandlersEvent {
}
