// Stand-in for the game's CompoundTag, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.nbt;

public class CompoundTag {
}
