// Stand-in for the game's LivingEntityRenderState, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.renderer.entity.state;

/** Body yaw plus head yaw (relative to the body) and pitch, all in degrees. */
public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
}
