// Stand-in for the game client's start-up, not the real one: the client events a mod listens to, and the client's player.
package net.neoforged.fml.startup;

import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/** With --client: client payload handlers, model layers and entity renderers, then the player joins the client. */
public final class ClientStart {
    private static Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();

    private ClientStart() {
    }

    static void fire(IEventBus modBus) {
        modBus.post(new RegisterClientPayloadHandlersEvent());
        EntityRenderersEvent.RegisterLayerDefinitions layers = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers())
                .createRenderers(new EntityRendererProvider.Context(layers.layerDefinitions()));
    }

    static void join(ServerPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player = player;
        minecraft.level = new ClientLevel(player.level().dimension(), player.level().dimensionType());
    }

    static void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The entity renderers the client built, by entity type. */
    public static Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
        return renderers;
    }
}
