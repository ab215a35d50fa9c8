// Stand-in for the game's Button, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.gui.components;

public class Button {
}
