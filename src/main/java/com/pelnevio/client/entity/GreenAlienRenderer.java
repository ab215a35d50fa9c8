/*
 * Draws the GreenAlien mob with a baked GreenAlienModel layer and one fixed texture. It uses the
 * plain living-entity render state, so no extra per-frame fields are extracted.
 */
package com.pelnevio.client.entity;

import com.pelnevio.alien.GreenAlien;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public final class GreenAlienRenderer extends MobRenderer<GreenAlien, LivingEntityRenderState, GreenAlienModel> {
    private static final Identifier TEXTURE =
        Identifier.fromNamespaceAndPath("pelnevio", "textures/entity/green_alien.png");

    public GreenAlienRenderer(final EntityRendererProvider.Context context) {
        // The 0.32F passed to MobRenderer is the radius of the shadow under the mob.
        super(context, new GreenAlienModel(context.bakeLayer(GreenAlienModel.LAYER_LOCATION)), 0.32F);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(final LivingEntityRenderState state) {
        // Every state gets the same texture, so nothing in the state changes the skin.
        return TEXTURE;
    }
}
