// Stand-in for the game's SoundSource, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.sounds;

/**
 * Only five of the game's values, so the ordinals differ from the game's.
 */
public enum SoundSource {
    WEATHER,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS
}
