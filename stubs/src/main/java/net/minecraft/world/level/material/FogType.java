// Stand-in for the game's FogType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, POWDER_SNOW, ATMOSPHERIC, NONE
}
