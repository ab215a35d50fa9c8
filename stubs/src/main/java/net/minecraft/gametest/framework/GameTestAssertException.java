// Stand-in for the game's GameTestAssertException, not the real one: a failed check inside a game test.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
