// Stand-in for the game's VehicleEntity, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;

public abstract class VehicleEntity extends Entity {
}
