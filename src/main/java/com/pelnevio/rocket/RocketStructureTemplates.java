/*
 * Builds the two fixed templates, BODY and ACCESS, from literal coordinate tables grouped by block
 * type. Both use an 11 by 15 by 13 box. Static initialisation runs the RocketStructureTemplate
 * checks on every cell, so an out-of-range or repeated coordinate in these tables fails when the
 * class loads. all returns the two templates in body, access order.
 */
package com.pelnevio.rocket;

import java.util.ArrayList;
import java.util.List;

/**
 * Canonical rocket body and access templates.
 */
public final class RocketStructureTemplates {
	/**
	 * Body box: 11 wide (x), 15 high (y), 13 deep (z).
	 */
	public static final RocketStructureTemplate BODY = new RocketStructureTemplate(
			"body",
			"mars:rocket/body",
			11,
			15,
			13,
			bodyCells()
	);

	/**
	 * Its cells sit only at x = 5, y 0..4 and z 1..6, but the full box matters because access
	 * rotation uses its width and depth.
	 */
	public static final RocketStructureTemplate ACCESS = new RocketStructureTemplate(
			"access",
			"mars:rocket/access",
			11,
			15,
			13,
			accessCells()
	);

	private RocketStructureTemplates() {
	}

	public static List<RocketStructureTemplate> all() {
		return List.of(BODY, ACCESS);
	}

	/**
	 * Each row is an {x, y, z} triple in the unrotated frame.
	 */
	private static List<RocketStructureTemplate.Cell> bodyCells() {
		List<RocketStructureTemplate.Cell> cells = new ArrayList<>();
		add(cells, RocketTemplateBlock.SMOOTH_QUARTZ_STAIRS_EAST, new int[][]{
				{1, 2, 9},
				{2, 3, 9},
				{3, 8, 8},
				{3, 8, 9},
				{3, 8, 10},
				{4, 10, 9}
		});
		// The y = 5 ring leaves (5,5,7) open for the lower door half, and y = 4 and y = 7 form
		// full floors and ceilings.
		add(cells, RocketTemplateBlock.SMOOTH_QUARTZ, new int[][]{
				{2, 2, 9},
				{3, 4, 8},
				{3, 4, 9},
				{3, 4, 10},
				{3, 5, 8},
				{3, 5, 9},
				{3, 5, 10},
				{3, 7, 8},
				{3, 7, 9},
				{3, 7, 10},
				{4, 4, 7},
				{4, 4, 8},
				{4, 4, 9},
				{4, 4, 10},
				{4, 4, 11},
				{4, 5, 7},
				{4, 5, 11},
				{4, 7, 7},
				{4, 7, 8},
				{4, 7, 9},
				{4, 7, 10},
				{4, 7, 11},
				{4, 8, 8},
				{4, 8, 9},
				{4, 8, 10},
				{4, 9, 9},
				{5, 4, 7},
				{5, 4, 8},
				{5, 4, 9},
				{5, 4, 10},
				{5, 4, 11},
				{5, 5, 11},
				{5, 7, 7},
				{5, 7, 8},
				{5, 7, 9},
				{5, 7, 10},
				{5, 7, 11},
				{5, 8, 8},
				{5, 8, 9},
				{5, 8, 10},
				{5, 9, 8},
				{5, 9, 10},
				{6, 4, 7},
				{6, 4, 8},
				{6, 4, 9},
				{6, 4, 10},
				{6, 4, 11},
				{6, 5, 7},
				{6, 5, 11},
				{6, 7, 7},
				{6, 7, 8},
				{6, 7, 9},
				{6, 7, 10},
				{6, 7, 11},
				{6, 8, 8},
				{6, 8, 9},
				{6, 8, 10},
				{6, 9, 9},
				{7, 4, 8},
				{7, 4, 9},
				{7, 4, 10},
				{7, 5, 8},
				{7, 5, 9},
				{7, 5, 10},
				{7, 7, 8},
				{7, 7, 9},
				{7, 7, 10},
				{8, 2, 9}
		});
		// Forms the lower hull over y 1..3, with rows at x 3 and 7 trimmed to z 8..10, plus a
		// column at (5,9..11,9) under the beacon.
		add(cells, RocketTemplateBlock.RED_CONCRETE, new int[][]{
				{3, 1, 8},
				{3, 1, 9},
				{3, 1, 10},
				{3, 2, 8},
				{3, 2, 9},
				{3, 2, 10},
				{3, 3, 8},
				{3, 3, 9},
				{3, 3, 10},
				{4, 1, 7},
				{4, 1, 8},
				{4, 1, 9},
				{4, 1, 10},
				{4, 1, 11},
				{4, 2, 7},
				{4, 2, 8},
				{4, 2, 9},
				{4, 2, 10},
				{4, 2, 11},
				{4, 3, 7},
				{4, 3, 8},
				{4, 3, 9},
				{4, 3, 10},
				{4, 3, 11},
				{5, 1, 7},
				{5, 1, 8},
				{5, 1, 9},
				{5, 1, 10},
				{5, 1, 11},
				{5, 2, 7},
				{5, 2, 8},
				{5, 2, 9},
				{5, 2, 10},
				{5, 2, 11},
				{5, 3, 7},
				{5, 3, 8},
				{5, 3, 9},
				{5, 3, 10},
				{5, 3, 11},
				{5, 9, 9},
				{5, 10, 9},
				{5, 11, 9},
				{6, 1, 7},
				{6, 1, 8},
				{6, 1, 9},
				{6, 1, 10},
				{6, 1, 11},
				{6, 2, 7},
				{6, 2, 8},
				{6, 2, 9},
				{6, 2, 10},
				{6, 2, 11},
				{6, 3, 7},
				{6, 3, 8},
				{6, 3, 9},
				{6, 3, 10},
				{6, 3, 11},
				{7, 1, 8},
				{7, 1, 9},
				{7, 1, 10},
				{7, 2, 8},
				{7, 2, 9},
				{7, 2, 10},
				{7, 3, 8},
				{7, 3, 9},
				{7, 3, 10}
		});
		// The y = 6 ring leaves (5,6,7) for the upper door half and (5,6,11) is glass, so the
		// cabin is enclosed apart from the door.
		add(cells, RocketTemplateBlock.REINFORCED_WINDOW, new int[][]{
				{3, 6, 8},
				{3, 6, 9},
				{3, 6, 10},
				{4, 6, 7},
				{4, 6, 11},
				{5, 6, 11},
				{6, 6, 7},
				{6, 6, 11},
				{7, 6, 8},
				{7, 6, 9},
				{7, 6, 10}
		});
		// A plus shape at y = 0 centred on (5,0,9), below the hull.
		add(cells, RocketTemplateBlock.IRON_BARS, new int[][]{
				{4, 0, 9},
				{5, 0, 8},
				{5, 0, 9},
				{5, 0, 10},
				{6, 0, 9}
		});
		add(cells, RocketTemplateBlock.SMOOTH_QUARTZ_STAIRS_SOUTH, new int[][]{
				{4, 8, 7},
				{5, 8, 7},
				{5, 10, 8},
				{6, 8, 7}
		});
		add(cells, RocketTemplateBlock.SMOOTH_QUARTZ_STAIRS_NORTH, new int[][]{
				{4, 8, 11},
				{5, 8, 11},
				{5, 10, 10},
				{6, 8, 11}
		});
		add(cells, RocketTemplateBlock.SMOOTH_QUARTZ_SLAB, new int[][]{
				{4, 9, 8},
				{4, 9, 10},
				{6, 9, 8},
				{6, 9, 10}
		});
		// The lower half at (5,5,7) sits directly below the upper half at (5,6,7), in the front
		// wall two cells in front of the launch core.
		add(cells, RocketTemplateBlock.ROCKET_DOOR_LOWER, new int[][]{{5, 5, 7}});
		add(cells, RocketTemplateBlock.LAUNCH_CORE, new int[][]{{5, 5, 9}});
		add(cells, RocketTemplateBlock.ROCKET_DOOR_UPPER, new int[][]{{5, 6, 7}});
		// The highest cell in the body, just above the red column.
		add(cells, RocketTemplateBlock.ROUTE_BEACON, new int[][]{{5, 12, 9}});
		add(cells, RocketTemplateBlock.SMOOTH_QUARTZ_STAIRS_WEST, new int[][]{
				{6, 10, 9},
				{7, 8, 8},
				{7, 8, 9},
				{7, 8, 10},
				{8, 3, 9},
				{9, 2, 9}
		});
		return List.copyOf(cells);
	}

	private static List<RocketStructureTemplate.Cell> accessCells() {
		List<RocketStructureTemplate.Cell> cells = new ArrayList<>();
		// Each stair rises one step in y and z, from (5,0,1) up to (5,4,5).
		add(cells, RocketTemplateBlock.WAXED_COPPER_STAIRS_SOUTH, new int[][]{
				{5, 0, 1},
				{5, 1, 2},
				{5, 2, 3},
				{5, 3, 4},
				{5, 4, 5}
		});
		// Each copper block sits directly behind a stair, one step further in z at the same
		// height, e.g. (5,0,2) behind (5,0,1).
		add(cells, RocketTemplateBlock.WAXED_COPPER, new int[][]{
				{5, 0, 2},
				{5, 1, 3},
				{5, 2, 4},
				{5, 3, 5},
				{5, 4, 6}
		});
		return List.copyOf(cells);
	}

	/**
	 * Performs no checks itself; the RocketStructureTemplate constructor validates the cells it
	 * builds.
	 */
	private static void add(List<RocketStructureTemplate.Cell> cells, RocketTemplateBlock block, int[][] offsets) {
		for (int[] offset : offsets) {
			cells.add(new RocketStructureTemplate.Cell(offset[0], offset[1], offset[2], block));
		}
	}
}
