// Stand-in for the NeoForge's Dist, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.api.distmarker;

public enum Dist {
    ;
}
