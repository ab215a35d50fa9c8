/*
 * Holds fixed climate values, packed RGB colors, an ambient light level and fog settings as public
 * constants for other code to read. The private constructor keeps the class from being
 * instantiated.
 */
package com.pelnevio.world;

public final class MarsBiomeVisuals {
    public static final double TEMPERATURE = 0.4;
    public static final double DOWNFALL = 0.0;

    public static final int SKY_COLOR = 0x7CA4FF;
    public static final int FOG_COLOR = 0xB45F3C;
    public static final int WATER_COLOR = 0x484B52;
    public static final int WATER_FOG_COLOR = 0x24263F;
    public static final int GRASS_COLOR = 0x955438;
    public static final int FOLIAGE_COLOR = 0x808420;

    public static final double AMBIENT_LIGHT = 0.03;
    /**
     * Two start/end fog distance pairs: the bedrock pair runs 16 to 96 and the dust pair 4 to 48,
     * so dust fog closes in much nearer.
     */
    public static final float BEDROCK_DUST_FOG_START = 16.0F;
    public static final float BEDROCK_DUST_FOG_END = 96.0F;
    public static final float DUST_FOG_START = 4.0F;
    public static final float DUST_FOG_END = 48.0F;
    /**
     * A multiplier of 1.0 leaves each fog color channel unscaled wherever these are applied.
     */
    public static final double FOG_RED_MULTIPLIER = 1.0;
    public static final double FOG_GREEN_MULTIPLIER = 1.0;
    public static final double FOG_BLUE_MULTIPLIER = 1.0;
    public static final double NIGHT_FOG_MULTIPLIER = 0.15;

    private MarsBiomeVisuals() {
    }
}
