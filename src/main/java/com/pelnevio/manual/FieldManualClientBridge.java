/*
 * Opens the manual screen by reflectively calling the static no-argument open() of a client class
 * named by string, so this code has no compile-time link to it. Any reflective failure, including
 * an exception thrown inside open() (wrapped as InvocationTargetException), sends a translated
 * overlay message to the player instead.
 */
package com.pelnevio.manual;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

final class FieldManualClientBridge {
    private static final String CLIENT_OPENER = "com.pelnevio.client.FieldManualClient";

    private FieldManualClientBridge() {
    }

    static void open(Player player) {
        try {
            Class.forName(CLIENT_OPENER).getMethod("open").invoke(null);
        } catch (ReflectiveOperationException exception) {
            player.sendOverlayMessage(Component.translatable("message.pelnevio.manual.open_failed"));
        }
    }
}
