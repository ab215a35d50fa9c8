// Stand-in for the game's EntityRenderState, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
}
