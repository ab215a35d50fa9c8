// Stand-in for the game's SoundType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

/** The sound family a block plays with (nothing is played in the stand-in): a name, volume and pitch. */
public record SoundType(String name, float volume, float pitch) {
    public static final SoundType STONE = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType GRAVEL = new SoundType("gravel", 1.0F, 1.0F);
    public static final SoundType GLASS = new SoundType("glass", 1.0F, 1.0F);
    public static final SoundType METAL = new SoundType("metal", 1.0F, 1.5F);
    public static final SoundType BASALT = new SoundType("basalt", 1.0F, 1.0F);
}
