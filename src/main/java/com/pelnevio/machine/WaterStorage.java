package com.pelnevio.machine;

/**
 * A store of water measured in whole units.
 */
public interface WaterStorage {

    int capacity();

    int storedUnits();

    /**
     * Returns the number of units actually added, which may be less than requested.
     */
    int addWater(int units);

    int removeWater(int units);

    default int availableCapacity() {
        return capacity() - storedUnits();
    }

    default boolean hasWater(int units) {
        return storedUnits() >= Math.max(0, units);
    }
}
