// Stand-in for the game's GuiGraphicsExtractor, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
}
