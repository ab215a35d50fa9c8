// Stand-in for the game's NoteBlockInstrument, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.state.properties;

public enum NoteBlockInstrument {
    HARP, BASEDRUM, IRON_XYLOPHONE
}
