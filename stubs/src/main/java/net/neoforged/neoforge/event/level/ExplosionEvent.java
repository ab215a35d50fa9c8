// Stand-in for the NeoForge's ExplosionEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.event.level;

public class ExplosionEvent {
}
