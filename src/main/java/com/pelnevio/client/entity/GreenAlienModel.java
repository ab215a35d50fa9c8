package com.pelnevio.client.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Green alien model: a plain humanoid sized from the entity's 0.58 by 1.85 block hitbox.
 * <p>
 * Boxes are in model pixels (16 per block) with Y pointing down and the feet at Y 24, the usual
 * model space that the mob renderer flips upright.
 */
public final class GreenAlienModel extends EntityModel<LivingEntityRenderState> {
    /**
     * The constructor's root comes from baking this layer, and createBodyLayer has to be
     * registered under it.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
        new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("pelnevio", "green_alien"),
            "main"
        );

    /**
     * UV blocks fit without overlap: body at (0, 16) spans 2 * (9.28 + 4) = 26.56 by 14, and each
     * leg at row 32 spans 18.56 by 16.64, ending at 48.64.
     */
    static final int TEXTURE_SIZE = 64;
    static final float PIXELS_PER_BLOCK = 16.0F;
    /**
     * Hitbox size from the entity type registration, in pixels: 9.28 wide and 29.6 tall.
     */
    static final float BODY_WIDTH = 0.58F * PIXELS_PER_BLOCK;
    static final float BODY_HEIGHT = 1.85F * PIXELS_PER_BLOCK;

    private static final float FEET_Y = 24.0F;
    private static final float LEG_LENGTH = 12.0F;
    private static final float TORSO_LENGTH = 10.0F;
    /**
     * The head takes whatever height is left above legs and torso: 29.6 - 12 - 10 = 7.6.
     */
    private static final float HEAD_SIZE = BODY_HEIGHT - LEG_LENGTH - TORSO_LENGTH;
    private static final float TORSO_DEPTH = 4.0F;
    private static final float ARM_THICKNESS = 3.0F;
    private static final float ARM_LENGTH = 11.0F;
    /**
     * The two legs side by side fill the torso width.
     */
    private static final float LEG_THICKNESS = BODY_WIDTH / 2.0F;
    /**
     * 24 - 12 = 12, so legs span Y 12 to 24.
     */
    private static final float HIP_Y = FEET_Y - LEG_LENGTH;
    /**
     * 12 - 10 = 2. The head rises from 2 to 2 - 7.6 = -5.6, so the figure is 24 + 5.6 = 29.6
     * pixels tall, the hitbox height.
     */
    private static final float NECK_Y = HIP_Y - TORSO_LENGTH;

    private final ModelPart head;

    public GreenAlienModel(final ModelPart root) {
        super(root);
        // The name has to match the child added in createBodyLayer; getChild fails on a missing
        // name.
        this.head = root.getChild("head");
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // The head and torso hang from the neck; the head box sits above its pivot so it turns
        // about the neck.
        root.addOrReplaceChild(
            "head",
            CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-HEAD_SIZE / 2.0F, -HEAD_SIZE, -HEAD_SIZE / 2.0F, HEAD_SIZE, HEAD_SIZE, HEAD_SIZE),
            PartPose.offset(0.0F, NECK_Y, 0.0F)
        );
        // The box grows downward from its pivot: 2 + 10 = 12, ending exactly at HIP_Y.
        root.addOrReplaceChild(
            "body",
            CubeListBuilder.create()
                .texOffs(0, 16)
                .addBox(-BODY_WIDTH / 2.0F, 0.0F, -TORSO_DEPTH / 2.0F, BODY_WIDTH, TORSO_LENGTH, TORSO_DEPTH),
            PartPose.offset(0.0F, NECK_Y, 0.0F)
        );

        // Arms hang from the shoulders just outside the torso.
        final float shoulderX = BODY_WIDTH / 2.0F + ARM_THICKNESS / 2.0F;
        // shoulderX = 4.64 + 1.5 = 6.14, so each arm spans 4.64 to 7.64 and touches the torso
        // side. Right limbs sit at negative X.
        addLimb(root, "right_arm", 32, 16, -shoulderX, NECK_Y, ARM_THICKNESS, ARM_LENGTH);
        addLimb(root, "left_arm", 44, 16, shoulderX, NECK_Y, ARM_THICKNESS, ARM_LENGTH);

        // Legs hang from the hips, each centred on its half of the torso width.
        final float hipX = BODY_WIDTH / 4.0F;
        // hipX = 9.28 / 4 = 2.32; a 4.64-thick leg centred there spans 0 to 4.64, half the torso.
        addLimb(root, "right_leg", 0, 32, -hipX, HIP_Y, LEG_THICKNESS, LEG_LENGTH);
        addLimb(root, "left_leg", 20, 32, hipX, HIP_Y, LEG_THICKNESS, LEG_LENGTH);

        return LayerDefinition.create(mesh, TEXTURE_SIZE, TEXTURE_SIZE);
    }

    /**
     * A square limb of the given thickness hanging straight down from its pivot.
     */
    private static void addLimb(
        final PartDefinition root,
        final String name,
        final int textureU,
        final int textureV,
        final float pivotX,
        final float pivotY,
        final float thickness,
        final float length
    ) {
        // A repeated name replaces the earlier part instead of adding a second one.
        root.addOrReplaceChild(
            name,
            CubeListBuilder.create()
                .texOffs(textureU, textureV)
                .addBox(-thickness / 2.0F, 0.0F, -thickness / 2.0F, thickness, length, thickness),
            PartPose.offset(pivotX, pivotY, 0.0F)
        );
    }

    @Override
    public void setupAnim(final LivingEntityRenderState renderState) {
        super.setupAnim(renderState);

        // Only the head moves: it follows the look yaw (relative to the body) and pitch.
        this.head.yRot = renderState.yRot * Mth.DEG_TO_RAD;
        // Degrees to radians: a 45 degree look becomes about 0.785.
        this.head.xRot = renderState.xRot * Mth.DEG_TO_RAD;
    }
}
