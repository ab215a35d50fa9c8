// Stand-in for the game's CameraRenderState, not the real one: renderers only pass it along.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
