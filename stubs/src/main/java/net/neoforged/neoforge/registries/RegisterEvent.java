// Stand-in for NeoForge's RegisterEvent, not the real one: posted on the mod bus once per registry; DeferredRegisters fill it then.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class RegisterEvent extends Event {
    // Registries that some DeferredRegister was attached for, in attach order.
    private static final Set<ResourceKey<? extends Registry<?>>> ANNOUNCED = new LinkedHashSet<>();

    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Creates the value and adds it to the host's registry for that key (BuiltInRegistries keeps one per key). */
    public <T> T register(ResourceKey<? extends Registry<T>> key, Identifier name, Supplier<T> valueSupplier) {
        if (!key.equals(registryKey)) {
            return null;
        }
        T value = valueSupplier.get();
        Registry.register(BuiltInRegistries.byKey(key), ResourceKey.create(key, name), value);
        return value;
    }

    static synchronized void announce(ResourceKey<? extends Registry<?>> key) {
        ANNOUNCED.add(key);
    }

    /**
     * Posts one RegisterEvent per registry a DeferredRegister was attached for: blocks first, then
     * items (block items need their blocks), then the rest in attach order. The launcher calls this once.
     */
    public static void postAll(IEventBus modBus) {
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>();
        order.add(Registries.BLOCK);
        order.add(Registries.ITEM);
        synchronized (RegisterEvent.class) {
            // Only announced registries get an event beyond blocks and items; NeoForge posts one
            // for every registry.
            for (ResourceKey<? extends Registry<?>> key : ANNOUNCED) {
                if (!order.contains(key)) {
                    order.add(key);
                }
            }
        }
        for (ResourceKey<? extends Registry<?>> key : order) {
            modBus.post(new RegisterEvent(key));
        }
    }
}
