// Stand-in for the game's EntityRenderState, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.renderer.entity.state;

/** What a renderer copies from an entity before drawing it. */
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public int lightCoords;
    public int outlineColor;
}
