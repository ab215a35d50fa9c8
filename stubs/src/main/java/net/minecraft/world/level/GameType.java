// Stand-in for the game's GameType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    public boolean isCreative() {
        return this == CREATIVE;
    }
}
