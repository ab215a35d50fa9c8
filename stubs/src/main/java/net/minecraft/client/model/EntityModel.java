// Stand-in for the game's EntityModel, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.model;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<T extends EntityRenderState> {
}
