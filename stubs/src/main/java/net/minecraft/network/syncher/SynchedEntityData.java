// Stand-in for the game's SynchedEntityData, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** An entity's synced fields: a map from accessor to current value, filled by a Builder with defaults. */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Map<EntityDataAccessor<?>, Object> values) {
        this.values = values;
    }

    /** Ids only need to be unique here, so one counter serves every entity class. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) {
            throw new IllegalArgumentException("Entity data " + accessor.id() + " was never defined");
        }
        return (T) values.get(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor)) {
            throw new IllegalArgumentException("Entity data " + accessor.id() + " was never defined");
        }
        // Only stores the value; the game's set also marks it dirty and notifies the entity when
        // it changes.
        values.put(accessor, value);
    }

    public static class Builder {
        private final Map<EntityDataAccessor<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.putIfAbsent(accessor, value) != null) {
                throw new IllegalArgumentException("Entity data " + accessor.id() + " defined twice");
            }
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(new LinkedHashMap<>(values));
        }
    }
}
