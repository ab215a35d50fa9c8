/*
 * Both the client and the server data-gathering events funnel into one helper that adds the same
 * three providers, each built on the generator's shared pack output, so either run produces
 * identical files.
 */
package com.pelnevio.data;

import net.neoforged.neoforge.data.event.GatherDataEvent;

public final class PelnevioDataGenerators {
    private PelnevioDataGenerators() {
    }

    public static void gatherClientData(GatherDataEvent.Client event) {
        gatherData(event);
    }

    public static void gatherServerData(GatherDataEvent.Server event) {
        gatherData(event);
    }

    private static void gatherData(GatherDataEvent event) {
        event.addProvider(new PelnevioStaticContentProvider(event.getGenerator().getPackOutput()));
        event.addProvider(new PelnevioManualProvider(event.getGenerator().getPackOutput()));
        event.addProvider(new PelnevioWorldgenProvider(event.getGenerator().getPackOutput()));
    }
}
