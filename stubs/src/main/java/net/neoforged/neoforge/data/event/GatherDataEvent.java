// Stand-in for the NeoForge's GatherDataEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.data.event;

public class GatherDataEvent {
}
