// Stand-in for the NeoForge's ModContainer, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.fml;

public class ModContainer {
}
