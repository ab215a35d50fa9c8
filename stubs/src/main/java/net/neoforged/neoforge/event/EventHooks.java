// Stand-in for NeoForge's EventHooks, not the real one: helpers that post game events on NeoForge.EVENT_BUS.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public class EventHooks {
    /** Returns true when a listener canceled the impact. */
    public static boolean onProjectileImpact(Projectile projectile, HitResult hitResult) {
        return NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, hitResult)).isCanceled();
    }
}
