// Stand-in for NeoForge's DeferredHolder, not the real one: a registry entry named up front, resolved from the registry once registration fired.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    // The registry's own holder for this entry, set by bind() once the entry is registered.
    private Holder.Reference<R> delegate;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    /** Fails like the real holder when read before its registry's RegisterEvent has run. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (delegate == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return (T) delegate.value();
    }

    @Override
    public R value() {
        return get();
    }

    public Identifier getId() {
        return key.identifier();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public boolean isBound() {
        return delegate != null && delegate.isBound();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return delegate != null && delegate.is(tag);
    }

    @SuppressWarnings("unchecked")
    void bind() {
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(key.registry());
        this.delegate = registry.get(key).orElseThrow(() -> new IllegalStateException("Not registered: " + key));
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
