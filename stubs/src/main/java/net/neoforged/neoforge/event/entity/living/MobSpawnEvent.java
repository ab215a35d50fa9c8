// Stand-in for the NeoForge's MobSpawnEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.event.entity.living;

public class MobSpawnEvent {
}
