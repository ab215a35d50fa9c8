/*
 * Immutable template data: a definition plus a non-empty copy of its cells. Each cell holds a
 * relative position, a block-state supplier, an optional loot table id and a followsTerrain flag.
 */
package com.pelnevio.poi;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockState;

public record MarsPoiStructureTemplate(
        MarsPoiDefinition definition,
        List<Cell> cells
) {
    public MarsPoiStructureTemplate {
        Objects.requireNonNull(definition, "definition");
        // List.copyOf means later changes to the caller's list do not show here. It also throws on
        // null elements.
        cells = List.copyOf(Objects.requireNonNull(cells, "cells"));
        if (cells.isEmpty()) {
            throw new IllegalArgumentException("POI structure template must include cells: " + definition.id());
        }
    }

    public record Cell(
            int x,
            int y,
            int z,
            Supplier<BlockState> state,
            Optional<String> lootTableId,
            boolean followsTerrain
    ) {
        /**
         * Defaults followsTerrain to false.
         */
        public Cell(int x, int y, int z, Supplier<BlockState> state, Optional<String> lootTableId) {
            this(x, y, z, state, lootTableId, false);
        }

        public Cell {
            Objects.requireNonNull(state, "state");
            lootTableId = Objects.requireNonNull(lootTableId, "lootTableId");
        }
    }
}
