// Stand-in for the game's Property, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block-state property with a fixed, ordered list of possible values; compared by identity. */
public abstract class Property<T extends Comparable<T>> {
    /**
     * Unlike the game's Property, equality here is identity, not name and value class.
     */
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public abstract List<T> getPossibleValues();

    public abstract String getName(T value);

    public Value<T> value(T value) {
        return new Value<>(this, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }

    public record Value<T extends Comparable<T>>(Property<T> property, T value) {
        @Override
        public String toString() {
            return property.getName() + "=" + property.getName(value);
        }
    }
}
