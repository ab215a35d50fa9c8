/*
 * Builds the rover's mesh from boxes given in source coordinates, then repaints the UVs of every
 * cube in the baked tree so that each face shows a whole 16x16 material tile. createBodyLayer
 * sends static boxes, and boxes placed relative to a part's pivot, through addStaticBox or
 * addPivotBox, which convert Y before addModelBox adds them. The constructor runs applyBedrockUvs,
 * where materialTile picks a tile from the part path and cube index and remapCube rewrites the
 * four corners of each face. The total cube count is checked against SOURCE_CUBE_COUNT. setupAnim
 * sets the same X rotation on all four wheel parts.
 */
package com.pelnevio.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;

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
 * Mars Rover model built from a Bedrock JSON model.
 * <p>
 * The source JSON is top-down, so absolute source Y is converted
 * with {@code -y - height}. The renderer's later
 * {@code PoseStack.scale(-1, -1, 1)} flips the model back.
 */
public final class MarsRoverModel extends EntityModel<MarsRoverRenderState> {
    /**
     * Key under which the definition from createBodyLayer is baked; MarsRoverRenderer bakes the
     * model through this same key.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
        new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("pelnevio", "mars_rover"),
            "main"
        );

    /**
     * Boxes added by createBodyLayer: chassis 14, each seat 6, controls 3, equipment 4, headlights
     * 2, mast 1, high-gain antenna 3 and four wheels of 4 each, giving 55. applyBedrockUvs throws
     * if the baked tree differs.
     */
    static final int SOURCE_CUBE_COUNT = 55;
    /**
     * The texture is 64x64 pixels, and pixel coordinates are divided by this to get UVs.
     */
    static final int TEXTURE_SIZE = 64;
    /**
     * Each material takes up a 16x16 pixel square, so the texture holds a 4x4 grid of tiles.
     */
    static final int MATERIAL_TILE_SIZE = 16;

    /**
     * Thirty degrees in radians, the tilt given to the high-gain antenna part.
     */
    private static final float DEG_30 = 0.523598767F;

    /**
     * Top-left pixel of each material tile. These values go to texOffs when the boxes are built,
     * and materialTile must return the same ones when the UVs are remapped.
     */
    private static final int METAL_U = 0;
    private static final int METAL_V = 0;
    private static final int TREAD_PLATE_U = 16;
    private static final int TREAD_PLATE_V = 0;
    private static final int SEAT_WEBBING_U = 32;
    private static final int SEAT_WEBBING_V = 0;
    private static final int FOIL_U = 48;
    private static final int FOIL_V = 0;
    private static final int CONTROLS_U = 0;
    private static final int CONTROLS_V = 16;
    private static final int HEADLIGHT_U = 16;
    private static final int HEADLIGHT_V = 16;
    private static final int ANTENNA_MESH_U = 32;
    private static final int ANTENNA_MESH_V = 16;
    private static final int FENDER_U = 48;
    private static final int FENDER_V = 16;
    /**
     * The wheel tile at (48, 32) is the only one used in the third row of the grid.
     */
    private static final int WHEEL_U = 48;
    private static final int WHEEL_V = 32;

    /**
     * Wheel parts are looked up once so that setupAnim can set their rotation every frame.
     */
    private final ModelPart frontLeftWheel;
    private final ModelPart frontRightWheel;
    private final ModelPart rearLeftWheel;
    private final ModelPart rearRightWheel;

    public MarsRoverModel(final ModelPart root) {
        super(root);
        // UVs are remapped before anything renders; a wrong cube count or an unknown part path
        // throws IllegalStateException here.
        applyBedrockUvs(root);
        // These names must match the ones given to addWheel in createBodyLayer.
        this.frontLeftWheel = root.getChild("wheel_front_left");
        this.frontRightWheel = root.getChild("wheel_front_right");
        this.rearLeftWheel = root.getChild("wheel_rear_left");
        this.rearRightWheel = root.getChild("wheel_rear_right");
    }

    /**
     * Boxes below are given as source origin followed by size. applyBedrockUvs later overwrites
     * the texOffs tile of every box, so changing a tile here also requires changing it in
     * materialTile.
     */
    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // Order matters in the chassis: index 5 is the tread plate and indices 10 to 13 are the
        // fenders, which is what materialTile expects.
        final CubeListBuilder chassis = CubeListBuilder.create();
        addStaticBox(chassis, METAL_U, METAL_V, -10.0F, 5.0F, -16.0F, 2.0F, 2.0F, 32.0F);
        addStaticBox(chassis, METAL_U, METAL_V, 8.0F, 5.0F, -16.0F, 2.0F, 2.0F, 32.0F);
        addStaticBox(chassis, METAL_U, METAL_V, -8.0F, 5.0F, -16.0F, 16.0F, 2.0F, 2.0F);
        addStaticBox(chassis, METAL_U, METAL_V, -8.0F, 5.0F, -1.0F, 16.0F, 2.0F, 2.0F);
        addStaticBox(chassis, METAL_U, METAL_V, -8.0F, 5.0F, 14.0F, 16.0F, 2.0F, 2.0F);
        addStaticBox(chassis, TREAD_PLATE_U, TREAD_PLATE_V, -8.0F, 7.0F, -9.0F, 16.0F, 1.0F, 19.0F);
        addStaticBox(chassis, METAL_U, METAL_V, -12.0F, 4.0F, -14.0F, 24.0F, 2.0F, 2.0F);
        addStaticBox(chassis, METAL_U, METAL_V, -12.0F, 4.0F, 12.0F, 24.0F, 2.0F, 2.0F);
        addStaticBox(chassis, METAL_U, METAL_V, -8.0F, 6.0F, -18.0F, 16.0F, 2.0F, 2.0F);
        addStaticBox(chassis, METAL_U, METAL_V, -8.0F, 6.0F, 16.0F, 16.0F, 2.0F, 2.0F);
        addStaticBox(chassis, FENDER_U, FENDER_V, -15.0F, 11.5F, -18.0F, 5.0F, 1.0F, 10.0F);
        addStaticBox(chassis, FENDER_U, FENDER_V, 10.0F, 11.5F, -18.0F, 5.0F, 1.0F, 10.0F);
        addStaticBox(chassis, FENDER_U, FENDER_V, -15.0F, 11.5F, 8.0F, 5.0F, 1.0F, 10.0F);
        addStaticBox(chassis, FENDER_U, FENDER_V, 10.0F, 11.5F, 8.0F, 5.0F, 1.0F, 10.0F);
        root.addOrReplaceChild("chassis", chassis, PartPose.ZERO);

        // In each seat, cube indices 1 and 2 are the metal posts and the rest are webbing. The
        // passenger seat repeats this layout shifted 11 pixels in X.
        final CubeListBuilder driverSeat = CubeListBuilder.create();
        addStaticBox(driverSeat, SEAT_WEBBING_U, SEAT_WEBBING_V, -9.0F, 8.0F, -1.0F, 7.0F, 2.0F, 8.0F);
        addStaticBox(driverSeat, METAL_U, METAL_V, -9.0F, 10.0F, 6.0F, 1.0F, 10.0F, 2.0F);
        addStaticBox(driverSeat, METAL_U, METAL_V, -3.0F, 10.0F, 6.0F, 1.0F, 10.0F, 2.0F);
        addStaticBox(driverSeat, SEAT_WEBBING_U, SEAT_WEBBING_V, -8.0F, 10.0F, 6.0F, 5.0F, 1.0F, 2.0F);
        addStaticBox(driverSeat, SEAT_WEBBING_U, SEAT_WEBBING_V, -8.0F, 14.5F, 6.0F, 5.0F, 1.0F, 2.0F);
        addStaticBox(driverSeat, SEAT_WEBBING_U, SEAT_WEBBING_V, -8.0F, 19.0F, 6.0F, 5.0F, 1.0F, 2.0F);
        root.addOrReplaceChild("driver_seat", driverSeat, PartPose.ZERO);

        final CubeListBuilder passengerSeat = CubeListBuilder.create();
        addStaticBox(passengerSeat, SEAT_WEBBING_U, SEAT_WEBBING_V, 2.0F, 8.0F, -1.0F, 7.0F, 2.0F, 8.0F);
        addStaticBox(passengerSeat, METAL_U, METAL_V, 2.0F, 10.0F, 6.0F, 1.0F, 10.0F, 2.0F);
        addStaticBox(passengerSeat, METAL_U, METAL_V, 8.0F, 10.0F, 6.0F, 1.0F, 10.0F, 2.0F);
        addStaticBox(passengerSeat, SEAT_WEBBING_U, SEAT_WEBBING_V, 3.0F, 10.0F, 6.0F, 5.0F, 1.0F, 2.0F);
        addStaticBox(passengerSeat, SEAT_WEBBING_U, SEAT_WEBBING_V, 3.0F, 14.5F, 6.0F, 5.0F, 1.0F, 2.0F);
        addStaticBox(passengerSeat, SEAT_WEBBING_U, SEAT_WEBBING_V, 3.0F, 19.0F, 6.0F, 5.0F, 1.0F, 2.0F);
        root.addOrReplaceChild("passenger_seat", passengerSeat, PartPose.ZERO);

        // Index 1, the metal column, is the only cube in this part that does not use the controls
        // tile.
        final CubeListBuilder controls = CubeListBuilder.create();
        addStaticBox(controls, CONTROLS_U, CONTROLS_V, -7.0F, 9.0F, -11.0F, 14.0F, 4.0F, 2.0F);
        addStaticBox(controls, METAL_U, METAL_V, -0.75F, 9.0F, -6.5F, 1.5F, 5.0F, 1.0F);
        addStaticBox(controls, CONTROLS_U, CONTROLS_V, -4.0F, 14.0F, -7.0F, 8.0F, 1.5F, 2.0F);
        root.addOrReplaceChild("controls", controls, PartPose.ZERO);

        final CubeListBuilder equipment = CubeListBuilder.create();
        addStaticBox(equipment, FOIL_U, FOIL_V, -8.0F, 8.0F, -16.0F, 7.0F, 5.0F, 5.0F);
        addStaticBox(equipment, FOIL_U, FOIL_V, 1.0F, 8.0F, -16.0F, 7.0F, 5.0F, 5.0F);
        addStaticBox(equipment, FOIL_U, FOIL_V, -8.0F, 8.0F, 10.0F, 7.0F, 5.0F, 5.0F);
        addStaticBox(equipment, FOIL_U, FOIL_V, 1.0F, 8.0F, 10.0F, 7.0F, 5.0F, 5.0F);
        root.addOrReplaceChild("equipment", equipment, PartPose.ZERO);

        final CubeListBuilder headlights = CubeListBuilder.create();
        addStaticBox(
            headlights,
            HEADLIGHT_U,
            HEADLIGHT_V,
            -8.0F,
            8.0F,
            -18.5F,
            4.0F,
            3.0F,
            1.0F
        );
        addStaticBox(
            headlights,
            HEADLIGHT_U,
            HEADLIGHT_V,
            4.0F,
            8.0F,
            -18.5F,
            4.0F,
            3.0F,
            1.0F
        );
        root.addOrReplaceChild("headlights", headlights, PartPose.ZERO);

        final CubeListBuilder antennaMast = CubeListBuilder.create();
        addStaticBox(antennaMast, METAL_U, METAL_V, 7.5F, 10.0F, -12.5F, 1.0F, 10.0F, 1.0F);
        root.addOrReplaceChild("antenna_mast", antennaMast, PartPose.ZERO);

        // All three plates share the source pivot (8, 20, -12), so they tilt together around it.
        final CubeListBuilder highGainAntenna = CubeListBuilder.create();
        addPivotBox(
            highGainAntenna,
            ANTENNA_MESH_U,
            ANTENNA_MESH_V,
            8.0F,
            20.0F,
            -12.0F,
            4.0F,
            19.5F,
            -14.0F,
            8.0F,
            1.0F,
            4.0F
        );
        addPivotBox(
            highGainAntenna,
            ANTENNA_MESH_U,
            ANTENNA_MESH_V,
            8.0F,
            20.0F,
            -12.0F,
            6.0F,
            19.5F,
            -16.0F,
            4.0F,
            1.0F,
            2.0F
        );
        addPivotBox(
            highGainAntenna,
            ANTENNA_MESH_U,
            ANTENNA_MESH_V,
            8.0F,
            20.0F,
            -12.0F,
            6.0F,
            19.5F,
            -10.0F,
            4.0F,
            1.0F,
            2.0F
        );
        // Pose Y is the negated source pivot Y (-20 for 20), which matches the flipped axis. The
        // part leans by -DEG_30 about X.
        root.addOrReplaceChild(
            "high_gain_antenna",
            highGainAntenna,
            PartPose.offsetAndRotation(8.0F, -20.0F, -12.0F, -DEG_30, 0.0F, 0.0F)
        );

        // Left wheels put the tire at x 10 to 15 with the hub outboard at 14.5 to 16. Right wheels
        // mirror this, with the tire at -15 to -10 and the hub at -16 to -14.5.
        addWheel(root, "wheel_front_left", 12.5F, -13.0F, 10.0F, 14.5F);
        addWheel(root, "wheel_front_right", -12.5F, -13.0F, -15.0F, -16.0F);
        addWheel(root, "wheel_rear_left", 12.5F, 13.0F, 10.0F, 14.5F);
        addWheel(root, "wheel_rear_right", -12.5F, 13.0F, -15.0F, -16.0F);

        // Both texture dimensions are TEXTURE_SIZE, so the UV divisions in remapCube use the same
        // 64.
        return LayerDefinition.create(mesh, TEXTURE_SIZE, TEXTURE_SIZE);
    }

    /**
     * Builds one wheel as its own part, pivoted at the wheel centre (source height 5), so that
     * setting xRot spins it in place. Three stacked tire boxes, with heights 2, 6 and 2 and depths
     * 6, 10 and 6, give a stepped round profile from y 0 to 10 and from pivotZ - 5 to pivotZ + 5.
     * The fourth box is the hub at index 3, which materialTile makes metal.
     */
    private static void addWheel(
        final PartDefinition root,
        final String name,
        final float pivotX,
        final float pivotZ,
        final float tireOriginX,
        final float hubOriginX
    ) {
        final CubeListBuilder wheel = CubeListBuilder.create();
        addPivotBox(
            wheel,
            WHEEL_U,
            WHEEL_V,
            pivotX,
            5.0F,
            pivotZ,
            tireOriginX,
            0.0F,
            pivotZ - 3.0F,
            5.0F,
            2.0F,
            6.0F
        );
        addPivotBox(
            wheel,
            WHEEL_U,
            WHEEL_V,
            pivotX,
            5.0F,
            pivotZ,
            tireOriginX,
            2.0F,
            pivotZ - 5.0F,
            5.0F,
            6.0F,
            10.0F
        );
        addPivotBox(
            wheel,
            WHEEL_U,
            WHEEL_V,
            pivotX,
            5.0F,
            pivotZ,
            tireOriginX,
            8.0F,
            pivotZ - 3.0F,
            5.0F,
            2.0F,
            6.0F
        );
        addPivotBox(
            wheel,
            METAL_U,
            METAL_V,
            pivotX,
            5.0F,
            pivotZ,
            hubOriginX,
            3.0F,
            pivotZ - 2.0F,
            1.5F,
            4.0F,
            4.0F
        );
        // Pose Y of -5 is the negated pivot height. Worked for wheel_front_left: the bottom tire
        // box at (10, 0, -16) becomes relative (-2.5, -5, -3) with model Y -(-5) - 2 = 3, so it
        // spans 3 to 5. Adding the offset -5 gives -2 to 0, and the renderer's Y flip turns that
        // back into source 0 to 2.
        root.addOrReplaceChild(name, wheel, PartPose.offset(pivotX, -5.0F, pivotZ));
    }

    /**
     * Used for boxes attached at the part origin, where only Y changes, to -originY - height. For
     * example, a chassis rail at y 5 with height 2 gets modelY -7 and spans -7 to -5.
     */
    private static void addStaticBox(
        final CubeListBuilder builder,
        final int textureU,
        final int textureV,
        final float originX,
        final float originY,
        final float originZ,
        final float width,
        final float height,
        final float depth
    ) {
        addModelBox(
            builder,
            textureU,
            textureV,
            originX,
            -originY - height,
            originZ,
            width,
            height,
            depth
        );
    }

    /**
     * Used for boxes in a part that rotates. The origin is first made relative to the pivot, then
     * Y is flipped as in addStaticBox; the part pose supplies the pivot position itself.
     */
    private static void addPivotBox(
        final CubeListBuilder builder,
        final int textureU,
        final int textureV,
        final float pivotX,
        final float pivotY,
        final float pivotZ,
        final float originX,
        final float originY,
        final float originZ,
        final float width,
        final float height,
        final float depth
    ) {
        final float relativeX = originX - pivotX;
        final float relativeY = originY - pivotY;
        final float relativeZ = originZ - pivotZ;
        addModelBox(
            builder,
            textureU,
            textureV,
            relativeX,
            -relativeY - height,
            relativeZ,
            width,
            height,
            depth
        );
    }

    /**
     * The one place where texOffs and addBox are applied. The UVs created here are replaced later
     * by remapCube.
     */
    private static void addModelBox(
        final CubeListBuilder builder,
        final int textureU,
        final int textureV,
        final float modelX,
        final float modelY,
        final float modelZ,
        final float width,
        final float height,
        final float depth
    ) {
        builder
            .texOffs(textureU, textureV)
            .addBox(modelX, modelY, modelZ, width, height, depth);
    }

    private static void applyBedrockUvs(final ModelPart root) {
        // A one-element array lets the lambda increment the count, because captured locals must be
        // effectively final.
        final int[] remappedCubes = {0};
        root.visit(
            new PoseStack(),
            (pose, path, cubeIndex, cube) -> {
                // The path names the part (for example "/chassis"), and materialTile expects
                // cubeIndex to follow the order in which the boxes were added to that part.
                final MaterialTile tile = materialTile(path, cubeIndex);
                remapCube(cube, tile);
                remappedCubes[0]++;
            }
        );

        // Catches a box added to or removed from createBodyLayer without a matching update to
        // SOURCE_CUBE_COUNT and materialTile.
        if (remappedCubes[0] != SOURCE_CUBE_COUNT) {
            throw new IllegalStateException(
                "Expected " + SOURCE_CUBE_COUNT + " Mars Rover cubes, found " + remappedCubes[0]
            );
        }
    }

    /**
     * Maps a part path and cube index back to the tile used when that box was built. Example:
     * ("/chassis", 11) is not 5 and is at least 10, so the fender tile (48, 16) is returned. An
     * unknown path throws.
     */
    static MaterialTile materialTile(final String path, final int cubeIndex) {
        return switch (path) {
            case "/chassis" -> {
                // Checked first because index 5 lies below the fender range and would otherwise
                // get metal.
                if (cubeIndex == 5) {
                    yield new MaterialTile(TREAD_PLATE_U, TREAD_PLATE_V);
                }
                yield cubeIndex >= 10
                    ? new MaterialTile(FENDER_U, FENDER_V)
                    : new MaterialTile(METAL_U, METAL_V);
            }
            case "/driver_seat", "/passenger_seat" -> cubeIndex == 1 || cubeIndex == 2
                ? new MaterialTile(METAL_U, METAL_V)
                : new MaterialTile(SEAT_WEBBING_U, SEAT_WEBBING_V);
            case "/controls" -> cubeIndex == 1
                ? new MaterialTile(METAL_U, METAL_V)
                : new MaterialTile(CONTROLS_U, CONTROLS_V);
            case "/equipment" -> new MaterialTile(FOIL_U, FOIL_V);
            case "/headlights" -> new MaterialTile(HEADLIGHT_U, HEADLIGHT_V);
            case "/antenna_mast" -> new MaterialTile(METAL_U, METAL_V);
            case "/high_gain_antenna" -> new MaterialTile(ANTENNA_MESH_U, ANTENNA_MESH_V);
            case "/wheel_front_left",
                "/wheel_front_right",
                "/wheel_rear_left",
                "/wheel_rear_right" -> cubeIndex == 3
                ? new MaterialTile(METAL_U, METAL_V)
                : new MaterialTile(WHEEL_U, WHEEL_V);
            default -> throw new IllegalStateException("Unexpected Mars Rover model part " + path);
        };
    }

    /**
     * Stretches the whole tile over every face, whatever the box's size. For the wheel tile (48,
     * 32): u0 = 0.75, v0 = 0.5, u1 = 1.0 and v1 = 0.75.
     */
    private static void remapCube(final ModelPart.Cube cube, final MaterialTile tile) {
        final float u0 = tile.u() / (float) TEXTURE_SIZE;
        final float v0 = tile.v() / (float) TEXTURE_SIZE;
        final float u1 = (tile.u() + MATERIAL_TILE_SIZE) / (float) TEXTURE_SIZE;
        final float v1 = (tile.v() + MATERIAL_TILE_SIZE) / (float) TEXTURE_SIZE;

        for (final ModelPart.Polygon polygon : cube.polygons) {
            final ModelPart.Vertex[] vertices = polygon.vertices();
            // Each face must be a quad; anything else throws instead of leaving a face only partly
            // mapped.
            if (vertices.length != 4) {
                throw new IllegalStateException("Mars Rover cube face must have four vertices");
            }
            // The corners get the tile's top-right, top-left, bottom-left and bottom-right in that
            // order, and each remapped vertex is written back into the array returned by
            // vertices().
            vertices[0] = vertices[0].remap(u1, v0);
            vertices[1] = vertices[1].remap(u0, v0);
            vertices[2] = vertices[2].remap(u0, v1);
            vertices[3] = vertices[3].remap(u1, v1);
        }
    }

    @Override
    public void setupAnim(final MarsRoverRenderState renderState) {
        super.setupAnim(renderState);

        // The wheels spin opposite to the render state's rotation value.
        final float bedrockWheelRotation = -renderState.wheelRotation;
        // All four wheels share one angle. Each wheel part is pivoted at its own centre, so xRot
        // turns it about its axle.
        this.frontLeftWheel.xRot = bedrockWheelRotation;
        this.frontRightWheel.xRot = bedrockWheelRotation;
        this.rearLeftWheel.xRot = bedrockWheelRotation;
        this.rearRightWheel.xRot = bedrockWheelRotation;
    }

    /**
     * Top-left pixel of a 16x16 material tile inside the 64x64 texture.
     */
    record MaterialTile(int u, int v) {}
}
