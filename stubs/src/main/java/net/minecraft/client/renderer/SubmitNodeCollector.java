// Stand-in for the game's SubmitNodeCollector, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Where renderers hand their draw calls. */
public interface SubmitNodeCollector {
    /** crumblingOverlay is the block-breaking overlay; entities pass null. */
    <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack poseStack,
            RenderType renderType, int lightCoords, int overlayCoords, int outlineColor, Object crumblingOverlay);
}
