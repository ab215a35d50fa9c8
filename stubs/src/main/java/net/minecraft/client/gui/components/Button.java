// Stand-in for the game's Button, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** A labelled rectangle that runs its action when pressed while active. */
public class Button {
    public boolean active = true;
    public boolean visible = true;
    private final Component message;
    private final OnPress onPress;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** Presses the button as a click would: nothing happens unless it is active and visible. */
    public boolean press() {
        if (!active || !visible) {
            return false;
        }
        onPress.onPress(this);
        return true;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        if (visible) {
            // A flat grey fill stands in for the game's button sprite, and this stub has no
            // hovered look, unlike the game, whose button changes when the cursor is over it.
            graphics.fill(x, y, x + width, y + height, active ? 0xFF505050 : 0xFF303030);
            graphics.centeredText(font, message.getString(), x + width / 2, y + (height - 8) / 2,
                    active ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
    }

    public Component getMessage() {
        return message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
