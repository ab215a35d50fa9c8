// Stand-in for the NeoForge's NeoForge, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.common;

public class NeoForge {
}
