// Stand-in for the game's PermissionSet, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
