// Stand-in for the NeoForge's NeoForgeRegistries, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.registries;

public class NeoForgeRegistries {
}
