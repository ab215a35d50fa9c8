// Stand-in for the game's ContainerEntity, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.vehicle;

public interface ContainerEntity {
}
