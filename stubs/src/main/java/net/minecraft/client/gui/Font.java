// Stand-in for the game's Font, not the real one: fixed glyph widths and greedy word wrapping, no glyphs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    /** Every glyph is 5 pixels plus 1 of spacing, a space is 4: close to the game's default font. */
    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // Formatting codes count as glyphs here; the game's font skips them.
            width += text.charAt(i) == ' ' ? 4 : 6;
        }
        return width;
    }

    /** Wraps the text at spaces into lines no wider than maxWidth; a longer word is cut by characters. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(FormattedCharSequence.forward(line.toString()));
                    line.setLength(0);
                }
                while (width(word) > maxWidth && word.length() > 1) {
                    int cut = 1;
                    while (cut < word.length() && width(word.substring(0, cut + 1)) <= maxWidth) {
                        cut++;
                    }
                    lines.add(FormattedCharSequence.forward(word.substring(0, cut)));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }
}
