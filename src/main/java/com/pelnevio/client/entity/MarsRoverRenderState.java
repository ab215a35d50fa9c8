/*
 * Per-frame rover data: interpolated yaw and the wheel spin angle that MarsRoverModel reads.
 */
package com.pelnevio.client.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class MarsRoverRenderState extends EntityRenderState {
    public float yRot;
    public float wheelRotation;
}
