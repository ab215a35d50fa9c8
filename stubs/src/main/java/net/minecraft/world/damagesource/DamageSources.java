// Stand-in for the game's DamageSources, not the real one: factories for the damage sources Pelnevio uses.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Sources here hold only a type name; the game's DamageSources builds its sources from
     * registered damage types.
     */
    private final DamageSource generic = new DamageSource("generic");
    private final DamageSource hotFloor = new DamageSource("hotFloor");

    public DamageSource generic() {
        return generic;
    }

    public DamageSource hotFloor() {
        return hotFloor;
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob, mob);
    }

    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity owner) {
        return new DamageSource("mob_projectile", projectile, owner);
    }

    public DamageSource thrown(Entity projectile, @Nullable Entity owner) {
        return new DamageSource("thrown", projectile, owner);
    }
}
