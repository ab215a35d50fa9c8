// Stand-in for the game's FormattedCharSequence, not the real one: a line of plain text, no styles.
package net.minecraft.util;

/**
 * Plain text through text() here. The game's interface feeds styled characters to a sink.
 */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
