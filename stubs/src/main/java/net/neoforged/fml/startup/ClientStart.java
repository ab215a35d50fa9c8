// Stand-in for the game client's start-up, not the real one: the client events a mod listens to, the client's player, its screen and its view.
package net.neoforged.fml.startup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * With --client: client payload handlers, model layers and entity renderers, then the player joins
 * the client, which keeps its own player and level after the server's. The launcher hands it the
 * client lines ({@code click <label>}, {@code scroll <amount>}, {@code view}) and prints the open
 * screen after every line.
 */
public final class ClientStart {
    private static Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();
    private static ServerPlayer player;
    private static ViewportEvent.RenderFog fog;
    private static ViewportEvent.ComputeFogColor fogColor;
    private static CalculateDetachedCameraDistanceEvent cameraDistance;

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
        followPlayer();
        frame();
    }

    /**
     * The client's level is the one its player is in, at the server's game and day time; the
     * client's own player is an entity of it, at the server player's position, riding a client copy
     * of what the server's player rides.
     */
    private static void followPlayer() {
        Minecraft minecraft = Minecraft.getInstance();
        ServerLevel level = player.level();
        if (minecraft.level == null || !minecraft.level.dimension().equals(level.dimension())) {
            minecraft.level = new ClientLevel(level.dimension(), level.dimensionType());
            if (minecraft.player == null) {
                minecraft.player = new LocalPlayer(minecraft.level, player.getGameProfile());
            }
            minecraft.player.setLevel(minecraft.level);
            minecraft.level.addFreshEntity(minecraft.player);
        }
        minecraft.level.setGameTime(level.getGameTime());
        minecraft.level.setDayTime(level.getDefaultClockTime());
        Entity vehicle = player.getVehicle();
        Entity copy = minecraft.player.getVehicle();
        if (copy != null && (vehicle == null || !copy.getUUID().equals(vehicle.getUUID()))) {
            minecraft.player.stopRiding();
            copy.discard();
            copy = null;
        }
        if (vehicle != null && copy == null) {
            copy = vehicle.getType().create(minecraft.level, EntitySpawnReason.LOAD);
            copy.setUUID(vehicle.getUUID());
            minecraft.level.addFreshEntity(copy);
            minecraft.player.startRiding(copy, true);
        }
        if (copy != null) {
            copy.snapTo(vehicle.getX(), vehicle.getY(), vehicle.getZ(), vehicle.getYRot(), vehicle.getXRot());
        }
        minecraft.player.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    /**
     * One client tick after a server tick: the client follows its player, ClientTickEvent.Post
     * fires, then one frame is set up.
     */
    static void tick() {
        followPlayer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        frame();
    }

    /**
     * One frame with the camera on the client's player (fog distances 0..192 for a 12-chunk view, a
     * plain sky-blue fog colour, the game's 4-block third-person distance), firing the view events
     * the game fires each rendered frame.
     */
    private static void frame() {
        Camera camera = new Camera();
        camera.setup(Minecraft.getInstance().player);
        fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, 1.0, FogType.ATMOSPHERIC, 0.0F, 192.0F));
        fogColor = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, 1.0, 0.5F, 0.7F, 1.0F));
        cameraDistance = NeoForge.EVENT_BUS.post(new CalculateDetachedCameraDistanceEvent(camera, 4.0F));
    }

    /**
     * A right-click into the air on the client, after the server's: the client's player holds what
     * the server's player holds (as the inventory sync would), then the held item is used.
     */
    public static void use(InteractionHand hand) {
        followPlayer();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player.setItemInHand(hand, player.getItemInHand(hand).copy());
        minecraft.player.getItemInHand(hand).getItem().use(minecraft.level, minecraft.player, hand);
    }

    /** Runs a client line ({@code click <label>}, {@code scroll <amount>}, {@code view}); null for any other line. */
    public static List<String> run(String line) {
        String[] words = line.split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        Screen screen = Minecraft.getInstance().gui.screen;
        if (line.equals("view")) {
            return List.of("Fog: " + number(fog.getNearPlaneDistance()) + ".." + number(fog.getFarPlaneDistance()),
                    "Fog colour: " + number(fogColor.getRed()) + " " + number(fogColor.getGreen()) + " "
                            + number(fogColor.getBlue()),
                    "Camera distance: " + number(cameraDistance.getDistance()));
        } else if (!words[0].equals("click") && !words[0].equals("scroll")) {
            return null;
        } else if (screen == null) {
            return List.of("No screen is open");
        } else if (words[0].equals("scroll")) {
            // The mouse is at the middle of the screen; a positive amount scrolls up, a negative one down.
            double amount = argument.matches("-?\\d+(\\.\\d+)?") ? Double.parseDouble(argument) : 0.0;
            return screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0.0, amount) ? List.of()
                    : List.of("Nothing scrolled");
        }
        for (Button button : screen.children()) {
            if (button.visible && button.getMessage().getString().equals(argument)) {
                boolean pressed = screen.mouseClicked(button.getX() + button.getWidth() / 2.0,
                        button.getY() + button.getHeight() / 2.0, 0);
                return pressed ? List.of() : List.of("Button " + argument + " is inactive");
            }
        }
        return List.of("No button " + argument + " on the screen");
    }

    /** What the open screen draws: its texts ("| text"), then its buttons' labels; empty with no screen. */
    public static List<String> screen() {
        Screen screen = Minecraft.getInstance().gui.screen;
        if (screen == null) {
            return List.of();
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        List<Button> buttons = screen.children().stream().filter(button -> button.visible).toList();
        // The screen's widgets draw last, one label each: the texts before them are the screen's own.
        List<String> lines = new ArrayList<>();
        graphics.texts().subList(0, graphics.texts().size() - buttons.size()).forEach(text -> lines.add("| " + text.text()));
        StringBuilder labels = new StringBuilder("Buttons:");
        buttons.forEach(button -> labels.append(" [").append(button.getMessage().getString())
                .append(button.active ? "]" : " (inactive)]"));
        lines.add(labels.toString());
        return lines;
    }

    private static String number(float value) {
        return String.format(Locale.ROOT, "%.3f", value).replaceAll("\\.?0+$", "");
    }

    /** The entity renderers the client built, by entity type. */
    public static Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
        return renderers;
    }
}
