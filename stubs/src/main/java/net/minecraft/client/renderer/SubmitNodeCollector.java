// Stand-in for the game's SubmitNodeCollector, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
}
