// Stand-in for NeoForge's Dist, not the real one: which physical side the host runs as.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
