// Stand-in for NeoForge's EntityRenderersEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;

/**
 * Client mod-bus events. The host posts RegisterLayerDefinitions, then RegisterRenderers, and builds
 * the renderers with RegisterRenderers.createRenderers(new Context(layers.layerDefinitions())).
 */
public abstract class EntityRenderersEvent extends Event {
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
            if (layers.putIfAbsent(location, supplier) != null) {
                throw new IllegalArgumentException("Duplicate layer registration for " + location);
            }
        }

        /** Runs every registered supplier, building each mesh once. */
        public Map<ModelLayerLocation, LayerDefinition> layerDefinitions() {
            Map<ModelLayerLocation, LayerDefinition> built = new LinkedHashMap<>();
            layers.forEach((location, supplier) -> built.put(location, supplier.get()));
            return built;
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                EntityRendererProvider<T> provider) {
            providers.put(type, provider);
        }

        /** Builds one renderer per registered entity type; a provider that fails (e.g. a missing layer) throws. */
        public Map<EntityType<?>, EntityRenderer<?, ?>> createRenderers(EntityRendererProvider.Context context) {
            Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
            providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
            return renderers;
        }
    }
}
