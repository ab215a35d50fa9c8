// Stand-in for NeoForge's ProjectileImpactEvent, not the real one: posted by EventHooks.onProjectileImpact; cancel lets the projectile pass.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ProjectileImpactEvent extends Event implements ICancellableEvent {
    /**
     * Both arguments are dropped, while NeoForge returns them from getProjectile and
     * getRayTraceResult.
     */
    public ProjectileImpactEvent(Projectile projectile, HitResult rayTraceResult) {
    }
}
