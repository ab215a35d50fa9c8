// Stand-in for the game's GuiGraphicsExtractor, not the real one: keeps the text drawn, drops fills and clipping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private final List<DrawnText> texts = new ArrayList<>();
    private int fills;
    private int scissorDepth;

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        // Fills are only counted in this stub and nothing is kept of them; the game's class draws
        // the rectangle.
        fills++;
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        texts.add(new DrawnText(text, centerX - font.width(text) / 2, y, color));
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        texts.add(new DrawnText(text.text(), x, y, color));
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        scissorDepth++;
    }

    public void disableScissor() {
        if (scissorDepth == 0) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissorDepth--;
    }

    public List<DrawnText> texts() {
        return texts;
    }

    public int fills() {
        return fills;
    }

    public record DrawnText(String text, int x, int y, int color) {
    }
}
