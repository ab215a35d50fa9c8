/*
 * Round-trips a WARNING state through the JSON codec and checks what phase results when the phase
 * is missing, unknown, or given without a site.
 */
package com.pelnevio.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** The meteor scheduler's saved state: phases persist under their lower-case names. */
class MeteorStateCodecTest {
    @Test
    void phaseIsSavedByNameAndReadBack() {
        MeteorSite site = new MeteorSite("crater", new BlockPos(2, 85, 24), false);
        MeteorState warning = new MeteorState(1, MeteorPhase.WARNING, 3L, Optional.of(2L), 0L, 1L,
                Optional.of(site), 40, "warning started", List.of());
        JsonObject saved = MeteorState.CODEC.encodeStart(JsonOps.INSTANCE, warning).getOrThrow().getAsJsonObject();
        assertEquals("warning", saved.get("phase").getAsString());
        // Equality after parsing shows that every field, not just the phase, survives the round
        // trip.
        assertEquals(warning, MeteorState.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow());
    }

    @Test
    void warningWithoutASiteFallsBackToIdle() {
        MeteorState siteless = new MeteorState(1, MeteorPhase.WARNING, 3L, Optional.empty(), 0L, 1L,
                Optional.empty(), 40, "warning started", List.of());
        // No codec runs here: the state is built with WARNING and no site, yet phase() already
        // reports IDLE.
        assertEquals(MeteorPhase.IDLE, siteless.phase());
    }

    @Test
    void missingPhaseReadsAsIdleAndUnknownPhaseIsRejected() {
        // An empty object parses without error, so no field is required.
        assertEquals(MeteorPhase.IDLE,
                MeteorState.CODEC.parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow().phase());
        // An unknown name is an error, not an IDLE fallback like a missing phase.
        assertTrue(MeteorState.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"phase\":\"falling\"}"))
                .error().isPresent());
    }
}
