// Stand-in for the game's DimensionDataStorage, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.saveddata;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** A level's saved data, kept in memory by type id (nothing is written to disk). */
public class DimensionDataStorage {
    private final SavedData.Context context;
    private final Map<Identifier, SavedData> data = new LinkedHashMap<>();

    public DimensionDataStorage(SavedData.Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) data.computeIfAbsent(type.id(), id -> type.constructor().apply(context));
    }
}
