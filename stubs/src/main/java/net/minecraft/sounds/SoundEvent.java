// Stand-in for the game's SoundEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound is just its id; there is no audio in the stand-in. */
public record SoundEvent(Identifier location) {
}
