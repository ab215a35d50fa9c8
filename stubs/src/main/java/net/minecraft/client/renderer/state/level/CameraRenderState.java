// Stand-in for the game's CameraRenderState, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
