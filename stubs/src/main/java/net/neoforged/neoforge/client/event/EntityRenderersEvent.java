// Stand-in for the NeoForge's EntityRenderersEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
}
