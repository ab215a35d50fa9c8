// Stand-in for the game's ValueInput, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.storage;

import java.util.Optional;

// Named values read back when a block entity or entity is loaded; see TagValueInput.
public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    Optional<String> getString(String key);

    String getStringOr(String key, String fallback);
}
