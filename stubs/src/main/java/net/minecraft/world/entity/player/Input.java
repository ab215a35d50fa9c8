// Stand-in for the game's Input, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.player;

public class Input {
}
