// Stand-in for the game's Blender, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.levelgen.blending;

// No blending with old chunks in the stand-in; generators only receive this as a parameter.
public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender empty() {
        return EMPTY;
    }
}
