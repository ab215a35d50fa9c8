// Stand-in for the game's Permission, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.permissions;

/** A permission granted to any permission set of at least the given op level (0..4). */
public record Permission(int level) {
}
