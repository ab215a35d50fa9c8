// Stand-in for the game's SubmitNodeStorage, not the real one: keeps submitted models in a list, draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<ModelSubmit> models = new ArrayList<>();

    @Override
    public <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack poseStack,
            RenderType renderType, int lightCoords, int overlayCoords, int outlineColor, Object crumblingOverlay) {
        // The game poses the model when it draws the node; here that happens at submit time.
        model.setupAnim(state);
        models.add(new ModelSubmit(model, state, renderType, lightCoords, overlayCoords, outlineColor));
    }

    public List<ModelSubmit> models() {
        return models;
    }

    public void clear() {
        models.clear();
    }

    public record ModelSubmit(EntityModel<?> model, EntityRenderState state, RenderType renderType, int lightCoords,
            int overlayCoords, int outlineColor) {
    }
}
