// Stand-in for the game's ClientLevel, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
