// Stand-in for the game's DifficultyInstance, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world;

// The difficulty at a place; the stand-in has no regional difficulty, only the server's setting.
public class DifficultyInstance {
    private final Difficulty difficulty;

    public DifficultyInstance(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }
}
