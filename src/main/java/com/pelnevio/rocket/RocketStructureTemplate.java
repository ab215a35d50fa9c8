/*
 * Holds one template's ids, box size and block cells, and rejects bad data at construction: blank
 * ids, non-positive dimensions, cells outside the box and two cells at one coordinate. The lookup
 * methods filter the validated cells by block type.
 */
package com.pelnevio.rocket;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Immutable block-space layout for one rocket structure part.
 */
public record RocketStructureTemplate(
		String id,
		String sourceStructureId,
		int width,
		int height,
		int depth,
		List<Cell> cells
) {
	public RocketStructureTemplate {
		if (id == null || id.isBlank()) {
			throw new IllegalArgumentException("Template id must be set");
		}
		if (sourceStructureId == null || sourceStructureId.isBlank()) {
			throw new IllegalArgumentException("Source structure id must be set");
		}
		if (width <= 0 || height <= 0 || depth <= 0) {
			throw new IllegalArgumentException("Template dimensions must be positive");
		}
		// The list is copied before the checks, so later changes to the caller's list cannot add
		// unchecked cells; the copy also rejects null cells.
		cells = List.copyOf(cells);
		Set<String> occupied = new HashSet<>();
		for (Cell cell : cells) {
			if (cell.x() < 0 || cell.x() >= width
					|| cell.y() < 0 || cell.y() >= height
					|| cell.z() < 0 || cell.z() >= depth) {
				throw new IllegalArgumentException("Template cell outside bounds: " + cell);
			}
			// Uses an "x,y,z" key, so two cells at one position fail even when their blocks
			// differ.
			if (!occupied.add(cell.x() + "," + cell.y() + "," + cell.z())) {
				throw new IllegalArgumentException("Duplicate template cell: " + cell);
			}
		}
	}

	public long count(RocketTemplateBlock block) {
		return cells.stream().filter(cell -> cell.block() == block).count();
	}

	public Optional<Cell> single(RocketTemplateBlock block) {
		List<Cell> matches = cells.stream().filter(cell -> cell.block() == block).toList();
		// Returns empty both when no cell matches and when two or more do.
		return matches.size() == 1 ? Optional.of(matches.getFirst()) : Optional.empty();
	}

	public int footprintArea() {
		// For an 11-wide, 13-deep template this is 143 cells, whatever the height.
		return width * depth;
	}

	public record Cell(int x, int y, int z, RocketTemplateBlock block) {
		public Cell {
			if (block == null) {
				throw new IllegalArgumentException("Template block must be set");
			}
		}
	}
}
