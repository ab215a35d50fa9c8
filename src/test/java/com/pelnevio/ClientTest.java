package com.pelnevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnevio.content.PelnevioItems;
import com.pelnevio.manual.FieldManualSections;
import com.pelnevio.network.DustStormFogPayload;
import com.pelnevio.registry.PelnevioRegistries;
import com.pelnevio.world.MarsDimensions;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.neoforged.fml.startup.ClientStart;
import net.neoforged.fml.startup.Launcher;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Issue 8's jobs on the client (--client): reading the field manual (J22) and the Mars fog (J24). */
class ClientTest {
    @Test
    void fieldManualOpensOnItsIndexAndTurnsPages() throws Exception {
        Host.client();
        Minecraft minecraft = Minecraft.getInstance();
        assertEquals(InteractionResult.SUCCESS,
                PelnevioItems.FIELD_MANUAL.get().use(minecraft.level, minecraft.player, InteractionHand.MAIN_HAND));
        Screen screen = minecraft.gui.screen;
        assertEquals("FieldManualScreen", screen.getClass().getSimpleName());
        String firstSection = FieldManualSections.view().sections().get(0).title();
        assertTrue(texts(screen).contains(FieldManualSections.view().title()));
        assertTrue(buttons(screen).contains(firstSection));

        Button next = screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast)
                .filter(button -> button.getMessage().getString().equals(">")).findFirst().orElseThrow();
        screen.mouseClicked(next.getX() + 1, next.getY() + 1, 0);
        assertTrue(texts(screen).stream().anyMatch(text -> text.startsWith("2/")), texts(screen).toString());
        assertFalse(buttons(screen).contains(firstSection));
    }

    @Test
    void fieldManualUsedOnTheServerOpensNoScreen() throws Exception {
        Launcher launcher = Host.client();
        Minecraft.getInstance().gui.setScreen(null);
        assertEquals(InteractionResult.SUCCESS, PelnevioItems.FIELD_MANUAL.get()
                .use(launcher.player().level(), launcher.player(), InteractionHand.MAIN_HAND));
        assertEquals(null, Minecraft.getInstance().gui.screen);
    }

    @Test
    void entityRenderersAreBuiltFromTheirLayers() throws Exception {
        Host.client();
        assertTrue(ClientStart.renderers().keySet().containsAll(List.of(PelnevioRegistries.GREEN_ALIEN.get(),
                PelnevioRegistries.ALIEN_LASER.get(), PelnevioRegistries.MARS_ROVER.get())));
    }

    @Test
    void dustStormFogPayloadClosesTheMarsFog() throws Exception {
        Launcher launcher = Host.client();
        ServerPlayer player = launcher.player();
        player.teleportTo(launcher.server().getLevel(MarsDimensions.SURFACE), 0.5, 120, 0.5, Set.of(), 0F, 0F, false);
        PacketDistributor.sendToPlayer(player, new DustStormFogPayload(true));
        launcher.run("tick 1");
        assertEquals(1.0F, ClientStart.fog().getNearPlaneDistance());
        assertEquals(12.0F, ClientStart.fog().getFarPlaneDistance());
        PacketDistributor.sendToPlayer(player, new DustStormFogPayload(false));
        launcher.run("tick 1");
        assertEquals(4.0F, ClientStart.fog().getNearPlaneDistance());
        assertEquals(48.0F, ClientStart.fog().getFarPlaneDistance());
    }

    private static List<String> texts(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0);
        return graphics.texts().stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
    }

    private static List<String> buttons(Screen screen) {
        return screen.children().stream().filter(Button.class::isInstance)
                .map(button -> ((Button) button).getMessage().getString()).toList();
    }
}
