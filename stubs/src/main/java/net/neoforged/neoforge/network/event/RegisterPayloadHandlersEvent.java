// Stand-in for the NeoForge's RegisterPayloadHandlersEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
