// Stand-in for the NeoForge's CropGrowEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.event.level.block;

public class CropGrowEvent {
}
