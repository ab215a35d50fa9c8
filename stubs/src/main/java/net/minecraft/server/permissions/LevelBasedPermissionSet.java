// Stand-in for the game's LevelBasedPermissionSet, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.permissions;

/** The op levels: a set holds every permission whose level is at or below its own. */
public record LevelBasedPermissionSet(int level) implements PermissionSet {
    public static final LevelBasedPermissionSet ALL = new LevelBasedPermissionSet(0);
    public static final LevelBasedPermissionSet GAMEMASTER = new LevelBasedPermissionSet(2);
    public static final LevelBasedPermissionSet OWNER = new LevelBasedPermissionSet(4);

    @Override
    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
