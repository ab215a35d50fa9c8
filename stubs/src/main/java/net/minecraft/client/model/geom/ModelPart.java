// Stand-in for the game's ModelPart, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/** A baked part: its own cubes, named children and a current pose (pixels and radians). */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
        loadPose(pose);
    }

    /** Puts this part and all its children back to the pose they were baked with. */
    public void resetPose() {
        loadPose(initialPose);
        children.values().forEach(ModelPart::resetPose);
    }

    /**
     * Calls the visitor for every cube in the tree, with the stack's current pose (parts' own
     * transforms are not applied); paths are "/child/grandchild", the root's is "".
     */
    public void visit(PoseStack poseStack, Visitor visitor) {
        visit(poseStack, visitor, "");
    }

    private void visit(PoseStack poseStack, Visitor visitor, String path) {
        for (int index = 0; index < cubes.size(); index++) {
            visitor.visit(poseStack.last(), path, index, cubes.get(index));
        }
        children.forEach((name, child) -> child.visit(poseStack, visitor, path + "/" + name));
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int cubeIndex, Cube cube);
    }

    /** A box with its six faces; UVs follow the usual box unwrap and are in 0..1 of the texture. */
    public static final class Cube {
        public final Polygon[] polygons;
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        /**
         * No inflation, mirror or face filter here; the game's cube takes all three.
         */
        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                float texWidth, float texHeight) {
            minX = x;
            minY = y;
            minZ = z;
            maxX = x + width;
            maxY = y + height;
            maxZ = z + depth;
            float x0 = minX;
            float x1 = maxX;
            float u0 = texU;
            float u1 = texU + depth;
            float u2 = u1 + width;
            float u3 = u2 + width;
            float u4 = u2 + depth;
            float u5 = u4 + width;
            float v0 = texV;
            float v1 = texV + depth;
            float v2 = v1 + height;
            polygons = new Polygon[] {
                face(texWidth, texHeight, u1, v0, u2, v1, x1, minY, maxZ, x0, minY, maxZ, x0, minY, minZ, x1, minY, minZ), // down
                face(texWidth, texHeight, u2, v1, u3, v0, x1, maxY, minZ, x0, maxY, minZ, x0, maxY, maxZ, x1, maxY, maxZ), // up
                face(texWidth, texHeight, u0, v1, u1, v2, x0, minY, minZ, x0, minY, maxZ, x0, maxY, maxZ, x0, maxY, minZ), // west
                face(texWidth, texHeight, u1, v1, u2, v2, x1, minY, minZ, x0, minY, minZ, x0, maxY, minZ, x1, maxY, minZ), // north
                face(texWidth, texHeight, u2, v1, u4, v2, x1, minY, maxZ, x1, minY, minZ, x1, maxY, minZ, x1, maxY, maxZ), // east
                face(texWidth, texHeight, u4, v1, u5, v2, x0, minY, maxZ, x1, minY, maxZ, x1, maxY, maxZ, x0, maxY, maxZ) // south
            };
        }

        private static Polygon face(float texWidth, float texHeight, float uA, float vA, float uB, float vB,
                float... corners) {
            float[] us = {uB, uA, uA, uB};
            float[] vs = {vA, vA, vB, vB};
            Vertex[] vertices = new Vertex[4];
            for (int i = 0; i < 4; i++) {
                vertices[i] = new Vertex(corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2],
                        us[i] / texWidth, vs[i] / texHeight);
            }
            return new Polygon(vertices);
        }
    }

    public record Polygon(Vertex[] vertices) {
    }

    public record Vertex(float x, float y, float z, float u, float v) {
        public Vertex remap(float newU, float newV) {
            return new Vertex(x, y, z, newU, newV);
        }
    }
}
