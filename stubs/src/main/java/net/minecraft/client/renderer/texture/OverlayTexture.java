// Stand-in for the game's OverlayTexture, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
