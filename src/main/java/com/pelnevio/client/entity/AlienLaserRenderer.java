package com.pelnevio.client.entity;

import com.pelnevio.alien.AlienLaserProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Draws the laser bolt model turned along the projectile's pitch and yaw. Bolts cast no shadow.
 */
public final class AlienLaserRenderer extends EntityRenderer<AlienLaserProjectile, AlienLaserRenderState> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
        "pelnevio",
        "textures/entity/alien_laser.png"
    );

    private final AlienLaserModel model;

    public AlienLaserRenderer(final EntityRendererProvider.Context context) {
        super(context);
        this.model = new AlienLaserModel(context.bakeLayer(AlienLaserModel.LAYER_LOCATION));
        this.shadowRadius = 0.0F;
    }

    @Override
    public void submit(
        final AlienLaserRenderState state,
        final PoseStack poseStack,
        final SubmitNodeCollector collector,
        final CameraRenderState cameraRenderState
    ) {
        // Push and pop keep the bolt's rotation from leaking into anything drawn by super.submit.
        poseStack.pushPose();
        applyModelTransform(poseStack, state.yRot, state.xRot);
        // Cutout render type: transparent texels are dropped rather than blended.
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
        // Called after popPose, so whatever the base renderer submits uses the unrotated entity
        // pose.
        super.submit(state, poseStack, collector, cameraRenderState);
    }

    /**
     * Points the model's +Z length along the flight direction. The bolt is spawned with its
     * shooter's look angles, so yaw 0 faces +Z and positive pitch tilts it downward.
     */
    static void applyModelTransform(final PoseStack poseStack, final float yRot, final float xRot) {
        // Yaw first, then pitch about the bolt's own sideways axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(-yRot));
        // Minecraft yaw 90 faces -X, and turning +Z by -90 degrees about +Y also gives -X, hence
        // the negated yaw. A positive angle about +X tips +Z toward -Y, so looking down points the
        // bolt down.
        poseStack.mulPose(Axis.XP.rotationDegrees(xRot));
    }

    @Override
    public AlienLaserRenderState createRenderState() {
        return new AlienLaserRenderState();
    }

    @Override
    public void extractRenderState(
        final AlienLaserProjectile projectile,
        final AlienLaserRenderState state,
        final float partialTick
    ) {
        // Fills the position, light and outline fields that submit reads, before the two angles
        // are added.
        super.extractRenderState(projectile, state, partialTick);
        // Interpolated by partial tick, like the rover's yaw, so the bolt turns smoothly.
        state.xRot = projectile.getXRot(partialTick);
        state.yRot = projectile.getYRot(partialTick);
    }
}
