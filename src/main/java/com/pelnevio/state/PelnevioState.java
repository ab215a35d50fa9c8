/*
 * Static access point whose world lookup always reads or creates the shared state in the
 * overworld's data storage, whichever level is passed in.
 */
package com.pelnevio.state;

import net.minecraft.server.level.ServerLevel;

public final class PelnevioState {
    private PelnevioState() {
    }

    public static void bootstrap() {
    }

    public static PelnevioWorldState world(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(PelnevioWorldState.TYPE);
    }
}
