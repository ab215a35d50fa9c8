/*
 * Holds two rotation angles, xRot and yRot, that a renderer reads when drawing.
 */
package com.pelnevio.client.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class AlienLaserRenderState extends EntityRenderState {
    public float xRot;
    public float yRot;
}
