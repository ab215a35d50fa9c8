// Stand-in for the game's Relative, not the real one: which teleport coordinates are relative (ignored here: all absolute).
package net.minecraft.world.entity;

public enum Relative {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
