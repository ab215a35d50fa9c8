// Stand-in for the game's SoundEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.sounds;

public class SoundEvent {
}
