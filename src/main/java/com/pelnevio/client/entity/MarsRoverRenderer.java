/*
 * Draws the MarsRover entity. extractRenderState copies yaw and wheel angle into a
 * MarsRoverRenderState. submit then turns and flips the pose and hands MarsRoverModel to the
 * collector with a cutout render type. The model transform is confined between push and pop, so
 * the base submit call sees the pose unchanged.
 */
package com.pelnevio.client.entity;

import com.pelnevio.rover.MarsRover;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public final class MarsRoverRenderer extends EntityRenderer<MarsRover, MarsRoverRenderState> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
        "pelnevio",
        "textures/entity/mars_rover.png"
    );

    private final MarsRoverModel model;

    public MarsRoverRenderer(final EntityRendererProvider.Context context) {
        super(context);
        this.model = new MarsRoverModel(context.bakeLayer(MarsRoverModel.LAYER_LOCATION));
        // Radius of the rover's shadow, in blocks.
        this.shadowRadius = 0.925F;
    }

    @Override
    public void submit(
        final MarsRoverRenderState state,
        final PoseStack poseStack,
        final SubmitNodeCollector collector,
        final CameraRenderState cameraRenderState
    ) {
        // Pushed first so that the rotation and flip apply only to the model draw.
        poseStack.pushPose();
        applyModelTransform(poseStack, state.yRot);
        collector.submitModel(
            this.model,
            state,
            poseStack,
            RenderTypes.entityCutout(TEXTURE),
            state.lightCoords,
            OverlayTexture.NO_OVERLAY,
            state.outlineColor,
            null
        );
        poseStack.popPose();
        // Called after popPose, so the base rendering uses the entity's pose without the model
        // transform.
        super.submit(state, poseStack, collector, cameraRenderState);
    }

    /**
     * Turns the model by the entity's yaw (offset by 180 degrees) and flips it
     * on the X and Y axes.
     */
    static void applyModelTransform(final PoseStack poseStack, final float yRot) {
        // With yRot 0 the model is turned 180 degrees; with yRot 90 it is turned 90. The Y flip
        // from the scale undoes the -y - height conversion in MarsRoverModel.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yRot));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
    }

    @Override
    public MarsRoverRenderState createRenderState() {
        return new MarsRoverRenderState();
    }

    @Override
    public void extractRenderState(
        final MarsRover rover,
        final MarsRoverRenderState state,
        final float partialTick
    ) {
        super.extractRenderState(rover, state, partialTick);
        // Yaw is interpolated by partialTick for smooth turning, while wheelRotation is read as-is
        // with no interpolation.
        state.yRot = rover.getYRot(partialTick);
        state.wheelRotation = rover.getWheelRotation();
    }
}
