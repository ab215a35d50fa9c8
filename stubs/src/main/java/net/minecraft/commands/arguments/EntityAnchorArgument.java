// Stand-in for the game's EntityAnchorArgument, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    /** Which point of an entity looks at or is looked at: its feet or its eyes. */
    public enum Anchor {
        FEET,
        EYES;

        public Vec3 apply(Entity entity) {
            return this == EYES ? entity.getEyePosition() : entity.position();
        }
    }
}
