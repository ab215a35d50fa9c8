package com.pelnevio.client.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

/**
 * Laser bolt model: one thin box centred on the entity and pointing along +Z. The renderer turns
 * +Z onto the bolt's flight direction.
 */
public final class AlienLaserModel extends EntityModel<AlienLaserRenderState> {
    /**
     * The renderer bakes its model from this location, so createBodyLayer has to be registered
     * under the same one.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
        new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("pelnevio", "alien_laser"),
            "main"
        );

    /**
     * Used for both texture width and height.
     */
    static final int TEXTURE_SIZE = 16;
    /**
     * One pixel thick and six long. The box UV layout needs 2 * (6 + 1) = 14 by 6 + 1 = 7 pixels,
     * so it fits the 16 by 16 texture.
     */
    static final float BOLT_THICKNESS = 1.0F;
    static final float BOLT_LENGTH = 6.0F;

    public AlienLaserModel(final ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // Centred on all three axes, so the flip and turns applied by the renderer keep the bolt
        // on the entity position.
        root.addOrReplaceChild(
            "bolt",
            CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(
                    -BOLT_THICKNESS / 2.0F,
                    -BOLT_THICKNESS / 2.0F,
                    -BOLT_LENGTH / 2.0F,
                    BOLT_THICKNESS,
                    BOLT_THICKNESS,
                    BOLT_LENGTH
                ),
            PartPose.ZERO
        );

        // Texture size matches the 16 by 16 layout worked out above; the 14 by 7 box UV starts at
        // (0, 0) and fits inside it.
        return LayerDefinition.create(mesh, TEXTURE_SIZE, TEXTURE_SIZE);
    }
}
