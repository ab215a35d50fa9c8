// Stand-in for the game's LevelBasedPermissionSet, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.permissions;

public class LevelBasedPermissionSet {
}
