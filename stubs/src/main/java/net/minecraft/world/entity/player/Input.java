// Stand-in for the game's Input, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.player;

/** The movement keys a client last reported. */
public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift,
        boolean sprint) {
    public static final Input EMPTY = new Input(false, false, false, false, false, false, false);
}
