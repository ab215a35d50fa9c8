// Stand-in for the game's Difficulty, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD;

    public int getId() {
        return ordinal();
    }
}
