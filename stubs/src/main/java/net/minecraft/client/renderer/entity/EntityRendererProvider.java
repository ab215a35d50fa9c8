// Stand-in for the game's EntityRendererProvider, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
}
