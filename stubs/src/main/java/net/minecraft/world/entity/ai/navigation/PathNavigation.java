// Stand-in for the game's PathNavigation, not the real one: records the requested destination, never paths.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class PathNavigation {
    private final Mob mob;
    @Nullable
    private Entity destination;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** Records the destination; there is no pathfinding, so the navigation is always done. */
    public boolean moveTo(Entity entity, double speed) {
        this.destination = entity;
        return false;
    }

    /** A point replaces the entity destination, which is dropped; there is no pathfinding. */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.destination = null;
        return false;
    }

    public void stop() {
        destination = null;
    }

    public boolean isDone() {
        return true;
    }
}
