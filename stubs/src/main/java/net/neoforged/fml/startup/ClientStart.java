// Stand-in for the game client's start-up, not the real one: the client events a mod listens to, and the client's player.
package net.neoforged.fml.startup;

import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/** With --client: client payload handlers, model layers and entity renderers, then the player joins the client. */
public final class ClientStart {
    private static Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();
    private static ServerPlayer player;
    private static ViewportEvent.RenderFog fog;

    private ClientStart() {
    }

    static void fire(IEventBus modBus) {
        modBus.post(new RegisterClientPayloadHandlersEvent());
        EntityRenderersEvent.RegisterLayerDefinitions layers = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers())
                .createRenderers(new EntityRendererProvider.Context(layers.layerDefinitions()));
    }

    static void join(ServerPlayer player) {
        ClientStart.player = player;
        Minecraft.getInstance().player = player;
        followPlayer();
    }

    /** The client's level is the one its player is in, at the server's time. */
    private static void followPlayer() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !minecraft.level.dimension().equals(player.level().dimension())) {
            minecraft.level = new ClientLevel(player.level().dimension(), player.level().dimensionType());
        }
        minecraft.level.setGameTime(player.level().getGameTime());
    }

    /**
     * One client tick after a server tick: the client's level follows its player's dimension and the
     * server's time, ClientTickEvent.Post fires, then one frame is set up with the camera on the
     * player (fog distances 0..192 for a 12-chunk view, a plain sky-blue fog colour, the game's
     * 4-block third-person distance), firing the view events the game fires each rendered frame.
     */
    static void tick() {
        followPlayer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Camera camera = new Camera();
        camera.setup(player);
        fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, 1.0, FogType.ATMOSPHERIC, 0.0F, 192.0F));
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, 1.0, 0.5F, 0.7F, 1.0F));
        NeoForge.EVENT_BUS.post(new CalculateDetachedCameraDistanceEvent(camera, 4.0F));
    }

    /** The fog distances of the last frame, as the mod's listeners left them. */
    public static ViewportEvent.RenderFog fog() {
        return fog;
    }

    /** The entity renderers the client built, by entity type. */
    public static Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
        return renderers;
    }
}
