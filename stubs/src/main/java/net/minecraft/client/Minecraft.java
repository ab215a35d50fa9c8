// Stand-in for the game's Minecraft, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/**
 * The client singleton. The host sets level and player when the client joins a world; the GUI size
 * is the game's 1280x720 window at GUI scale 3.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    /**
     * Fixed; the game's follows window size and scale.
     */
    public final int guiWidth = 427;
    public final int guiHeight = 240;
    public ClientLevel level;
    public LocalPlayer player;
    private boolean paused;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public boolean isPaused() {
        return paused;
    }
}
