// Stand-in for the NeoForge's CanPlayerSleepEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.event.entity.player;

public class CanPlayerSleepEvent {
}
