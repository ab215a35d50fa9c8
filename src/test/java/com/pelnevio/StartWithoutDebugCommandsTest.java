/*
 * Boots one server with the debug-command property cleared, and both tests use that launcher and
 * its player. One test sends the validate command and expects the parse-failure text. The other
 * counts manuals and checks the recipe, then logs the same player in again and counts once more.
 */
package com.pelnevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnevio.content.PelnevioItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.neoforged.fml.startup.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start without -Dpelnevio.debugCommands=true: no /pelnevio; the manual granted at first login. */
class StartWithoutDebugCommandsTest {
    private static Launcher launcher;

    @BeforeAll
    static void boot() throws Exception {
        // Cleared before booting, so a value set on the command line or by an earlier test in this
        // JVM is gone at startup.
        System.clearProperty("pelnevio.debugCommands");
        launcher = Launcher.boot(false);
    }

    @Test
    void debugCommandsAreAbsent() {
        Host.assertTold(String.join("\n", launcher.run("/pelnevio debug validate")), "Unknown or incomplete command");
    }

    @Test
    void fieldManualIsGrantedOnceAndRecipesUnlockOnFirstLogin() {
        ServerPlayer player = launcher.player();
        assertEquals(1, manuals(player));
        assertTrue(player.getRecipeBook().contains(ResourceKey.create(Registries.RECIPE,
                Identifier.fromNamespaceAndPath("pelnevio", "field_manual"))));
        // Removing the player and placing it again through a new connection acts as a second
        // login; the later count of 1 shows the manual is not given twice.
        launcher.server().getPlayerList().remove(player);
        launcher.server().getPlayerList().placeNewPlayer(new Connection(PacketFlow.CLIENTBOUND), player,
                CommonListenerCookie.createInitial(player.getGameProfile(), false));
        assertEquals(1, manuals(player));
    }

    private static int manuals(ServerPlayer player) {
        return player.getInventory().getNonEquipmentItems().stream()
                .filter(stack -> stack.is(PelnevioItems.FIELD_MANUAL.get()))
                .mapToInt(stack -> stack.getCount())
                .sum();
    }
}
