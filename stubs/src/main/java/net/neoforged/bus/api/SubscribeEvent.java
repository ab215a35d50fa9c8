// Stand-in for the NeoForge's SubscribeEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.bus.api;

public @interface SubscribeEvent {
}
