/*
 * Drives the client host through input lines and reads what ClientStart reports. That report is
 * the screen's text lines, whose last line lists the buttons, and the view lines for fog and
 * camera. The static block turns the debug commands on before a test boots the host, because
 * Host.client does not set that property. The @Order tests run first and in order, and they share
 * state: the later fog and camera tests stand where the first one's trip to Mars left the player.
 */
package com.pelnevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnevio.manual.FieldManualSections;
import com.pelnevio.registry.PelnevioRegistries;
import com.pelnevio.world.MarsDimensions;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.startup.ClientStart;
import net.neoforged.fml.startup.Launcher;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The client (--client), through input lines: reading the field manual and the Mars fog. The fog
 * tests share one trip to Mars, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest {
    static {
        System.setProperty("pelnevio.debugCommands", "true");
    }

    @Test
    void fieldManualOpensOnItsIndexAndTurnsPages() throws Exception {
        Launcher launcher = Host.client();
        FieldManualSections.FieldManualView manual = FieldManualSections.view();
        launcher.run("hold pelnevio:field_manual");
        launcher.run("use");
        // Text lines carry a "| " prefix, so the index shows the manual's title, and its button
        // line lists the first section.
        assertTrue(ClientStart.screen().contains("| " + manual.title()), ClientStart.screen().toString());
        assertTrue(buttons().contains("[" + manual.sections().get(0).title() + "]"), buttons());
        launcher.run("click >");
        assertTrue(ClientStart.screen().stream().anyMatch(text -> text.startsWith("| 2/")), ClientStart.screen().toString());
        // Starting from page 2, the loop clicks > size minus 2 more times, after which the >
        // button must be inactive.
        for (int page = 2; page < manual.sections().size(); page++) {
            launcher.run("click >");
        }
        assertTrue(buttons().contains("[> (inactive)]"), buttons());

        // Opening the last section and scrolling up by one should show a line starting "| 2/";
        // Back then returns to the index title.
        launcher.run("click " + manual.sections().get(manual.sections().size() - 1).title());
        launcher.run("scroll -1");
        assertTrue(ClientStart.screen().stream().anyMatch(text -> text.startsWith("| 2/")), ClientStart.screen().toString());
        launcher.run("click Back");
        assertTrue(ClientStart.screen().contains("| " + manual.title()), ClientStart.screen().toString());
    }

    @Test
    void fieldManualIndexResizedPastItsLastPageShowsItsSections() throws Exception {
        Launcher launcher = Host.client();
        launcher.run("hold pelnevio:field_manual");
        launcher.run("use");
        launcher.run("click >");
        // The open screen is laid out again at 1000 by 1000 while it stands on its second page,
        // and it must still list the first section.
        Minecraft.getInstance().gui.screen.init(1000, 1000);
        assertTrue(buttons().contains("[" + FieldManualSections.view().sections().get(0).title() + "]"), buttons());
    }

    @Test
    void entityRenderersAreBuiltFromTheirLayers() throws Exception {
        Host.client();
        // ClientStart.renderers() is keyed by entity type, and each of the mod's three entity
        // types needs an entry.
        assertTrue(ClientStart.renderers().keySet().containsAll(List.of(PelnevioRegistries.GREEN_ALIEN.get(),
                PelnevioRegistries.ALIEN_LASER.get(), PelnevioRegistries.MARS_ROVER.get())));
    }

    @Test
    @Order(1)
    void marsFogIsDarkerAtMidnightThanAtNoon() throws Exception {
        Launcher launcher = Host.client();
        launcher.run("/pelnevio debug rocket place");
        launcher.run("/pelnevio debug rocket travel-mars");
        // Noon is total tick 6000 and midnight 18000; they are compared by the sum of the fog
        // colour numbers.
        float noon = fogColourSum(timeOfDay(launcher, 6000));
        float midnight = fogColourSum(timeOfDay(launcher, 18000));
        assertTrue(midnight < noon, midnight + " < " + noon);
    }

    @Test
    @Order(2)
    void dustStormClosesTheMarsFog() throws Exception {
        Launcher launcher = Host.client();
        // The first view line is the fog range: 4..48 at noon, then 1..12 one tick after the dust
        // storm starts.
        assertEquals("Fog: 4..48", timeOfDay(launcher, 6000).get(0));
        launcher.run("/pelnevio debug dust_storm");
        launcher.run("tick 1");
        assertEquals("Fog: 1..12", launcher.run("view").get(0));
    }

    @Test
    @Order(3)
    void cameraStandsFurtherBackWhileRidingTheRover() throws Exception {
        Launcher launcher = Host.client();
        launcher.run("/pelnevio debug rover spawn");
        launcher.run("use pelnevio:mars_rover");
        launcher.run("tick 1");
        // The third view line is the camera distance: 4.5 while riding, then 4 once sneaking has
        // left the rover.
        assertEquals("Camera distance: 4.5", launcher.run("view").get(2));
        launcher.run("sneak on");
        launcher.run("tick 1");
        assertEquals("Camera distance: 4", launcher.run("view").get(2));
    }

    /** The server's clock set to the tick before the given time, then one tick and the view. */
    private static List<String> timeOfDay(Launcher launcher, long ticks) {
        // Setting ticks - 1 and then running one tick lands the clock on the asked time; for 6000
        // it sets 5999, and the view is read after tick 6000.
        launcher.server().getLevel(MarsDimensions.SURFACE).dimensionType().defaultClock()
                .ifPresent(clock -> launcher.server().clockManager().setTotalTicks(clock, ticks - 1));
        launcher.run("tick 1");
        return launcher.run("view");
    }

    private static float fogColourSum(List<String> view) {
        // The first "Fog colour: " line's space-separated numbers are summed; orElseThrow fails
        // the test if the view has no such line.
        String colour = view.stream().filter(line -> line.startsWith("Fog colour: ")).findFirst().orElseThrow();
        return (float) Arrays.stream(colour.substring("Fog colour: ".length()).split(" "))
                .mapToDouble(Double::parseDouble).sum();
    }

    private static String buttons() {
        List<String> screen = ClientStart.screen();
        // An empty screen yields "" so the assertion messages still print.
        return screen.isEmpty() ? "" : screen.get(screen.size() - 1);
    }
}
