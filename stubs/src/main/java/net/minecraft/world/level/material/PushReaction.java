// Stand-in for the game's PushReaction, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
