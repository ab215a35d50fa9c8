// Stand-in for the NeoForge's Mod, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.fml.common;

public @interface Mod {
}
