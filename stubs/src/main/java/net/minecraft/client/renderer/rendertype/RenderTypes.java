// Stand-in for the game's RenderTypes, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.renderer.rendertype;

public class RenderTypes {
}
