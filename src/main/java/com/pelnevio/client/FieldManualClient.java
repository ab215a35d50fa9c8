/*
 * Replaces whatever screen the client is showing with a new field manual screen.
 */
package com.pelnevio.client;

import net.minecraft.client.Minecraft;

public final class FieldManualClient {
	private FieldManualClient() {
	}

	public static void open() {
		Minecraft.getInstance().gui.setScreen(new FieldManualScreen());
	}
}
