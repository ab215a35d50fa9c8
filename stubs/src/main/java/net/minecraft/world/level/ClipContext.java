// Stand-in for the game's ClipContext, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

public class ClipContext {
    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY
    }
}
