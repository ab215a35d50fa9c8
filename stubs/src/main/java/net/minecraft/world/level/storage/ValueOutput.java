// Stand-in for the game's ValueOutput, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.storage;

// Named values written when a block entity or entity is saved; see TagValueOutput.
public interface ValueOutput {
    /** A fresh output kept in memory (a CompoundTag); toInput() reads it back. */
    static ValueOutput createInMemory() {
        return TagValueOutput.create();
    }

    ValueInput toInput();

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);
}
