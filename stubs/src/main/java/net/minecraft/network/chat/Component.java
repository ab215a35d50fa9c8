// Stand-in for the game's Component, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.chat;

public interface Component {
}
