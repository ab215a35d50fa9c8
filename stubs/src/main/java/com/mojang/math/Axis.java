// Stand-in for the library's Axis, not the real one: unit axes that build rotations (as quaternions).
package com.mojang.math;

@FunctionalInterface
public interface Axis {
    Axis XP = radians -> Quaternion.about(1.0F, 0.0F, 0.0F, radians);
    Axis XN = radians -> Quaternion.about(-1.0F, 0.0F, 0.0F, radians);
    Axis YP = radians -> Quaternion.about(0.0F, 1.0F, 0.0F, radians);
    Axis YN = radians -> Quaternion.about(0.0F, -1.0F, 0.0F, radians);
    Axis ZP = radians -> Quaternion.about(0.0F, 0.0F, 1.0F, radians);
    Axis ZN = radians -> Quaternion.about(0.0F, 0.0F, -1.0F, radians);

    /**
     * Gives this record rather than JOML's Quaternionf.
     */
    Quaternion rotation(float radians);

    default Quaternion rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }

    record Quaternion(float x, float y, float z, float w) {
        static Quaternion about(float axisX, float axisY, float axisZ, float radians) {
            float sin = (float) Math.sin(radians / 2.0);
            return new Quaternion(axisX * sin, axisY * sin, axisZ * sin, (float) Math.cos(radians / 2.0));
        }
    }
}
