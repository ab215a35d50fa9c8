// Stand-in for the game's Permissions, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission(LevelBasedPermissionSet.GAMEMASTER.level());

    private Permissions() {
    }
}
