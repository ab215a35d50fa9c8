// Stand-in for the NeoForge's EntityAttributeCreationEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.event.entity;

public class EntityAttributeCreationEvent {
}
