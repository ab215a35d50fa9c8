// Stand-in for the game's LookControl, not the real one: turns the mob to face the target at once.
package net.minecraft.world.entity.ai.control;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity target, float maxYRotChange, float maxXRotChange) {
        mob.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
    }
}
