// Stand-in for the game's CommonListenerCookie, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.network;

public record CommonListenerCookie() {
}
