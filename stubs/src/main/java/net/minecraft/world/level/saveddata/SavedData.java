// Stand-in for the game's SavedData, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.saveddata;

import net.minecraft.server.level.ServerLevel;

// World data kept by a level's DimensionDataStorage; the dirty flag marks unsaved changes.
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** What a SavedDataType's factories receive: the level that owns the storage. */
    public record Context(ServerLevel level) {
    }
}
