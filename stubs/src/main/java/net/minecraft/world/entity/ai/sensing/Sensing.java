// Stand-in for the game's Sensing, not the real one: a target in the same level counts as seen (no sight lines).
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public boolean hasLineOfSight(Entity target) {
        return target.level() == mob.level();
    }
}
