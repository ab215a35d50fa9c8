// Stand-in for the game's OverlayTexture, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** Packed overlay coordinates (u 0, v 10): no hurt flash, no white flash. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
