// Stand-in for the library's PoseStack, not the real one: a stack of 4x4 transform matrices; nothing is drawn.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}));
    }

    public void pushPose() {
        poses.push(new Pose(last().matrix.clone()));
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("PoseStack underflow");
        }
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public boolean isEmpty() {
        return poses.size() == 1;
    }

    public void translate(double x, double y, double z) {
        last().multiply(new float[] {1, 0, 0, (float) x, 0, 1, 0, (float) y, 0, 0, 1, (float) z, 0, 0, 0, 1});
    }

    public void scale(float x, float y, float z) {
        last().multiply(new float[] {x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1});
    }

    public void mulPose(Axis.Quaternion q) {
        float x = q.x(), y = q.y(), z = q.z(), w = q.w();
        last().multiply(new float[] {
            1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w), 0,
            2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w), 0,
            2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y), 0,
            0, 0, 0, 1});
    }

    // One transform, row-major.
    public static final class Pose {
        /**
         * Only the position transform; the library's Pose also keeps a normal matrix, updated by
         * rotations and scales.
         */
        private final float[] matrix;

        Pose(float[] matrix) {
            this.matrix = matrix;
        }

        /**
         * Hands back a copy; the library's pose() returns the live matrix, so edits there change
         * the stack.
         */
        public float[] matrix() {
            return matrix.clone();
        }

        void multiply(float[] right) {
            float[] result = new float[16];
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    float sum = 0;
                    for (int k = 0; k < 4; k++) {
                        sum += matrix[row * 4 + k] * right[k * 4 + col];
                    }
                    result[row * 4 + col] = sum;
                }
            }
            System.arraycopy(result, 0, matrix, 0, 16);
        }
    }
}
