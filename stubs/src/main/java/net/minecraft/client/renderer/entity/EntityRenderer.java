// Stand-in for the game's EntityRenderer, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

/** Copies an entity into a render state, then submits draw calls from that state. */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** Packed block and sky light 15/15; the stand-in has no lighting, so everything is lit fully. */
    protected static final int FULL_BRIGHT = 0xF000F0;

    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        // Ignores partialTick; the game lerps from last tick's position.
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.lightCoords = FULL_BRIGHT;
        state.outlineColor = 0;
    }

    /** The base part (name tag, leash) has nothing to draw in the stand-in. */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState cameraRenderState) {
    }
}
