// Stand-in for the game's Screen, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
