/*
 * Decides whether a rocket template fits in a given facing by asking an ExistingSpace callback
 * about each relevant cell. validate collects four groups of rotated offsets: the required body
 * and access blocks, a box around the launch core, the cells in front of the door halves, and up
 * to two cells above each access cell. Required cells are checked first. Clearance offsets that
 * are required, or that an earlier group already checked, are skipped, so a shared offset is
 * reported under the earliest group. Clear cells pass, trivial clutter is collected as clearable,
 * and anything else becomes a PlacementIssue. The result is valid only when no issue was recorded.
 */
package com.pelnevio.rocket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;

/**
 * Validates a rotated rocket template against a live block-space callback.
 *
 * <p>A placement is invalid if any required block, cabin clearance, door passage or access clearance
 * cell is blocked; trivial clutter in those cells is reported as clearable instead.</p>
 */
public final class RocketPlacementValidator {
	/**
	 * Makes the cabin box 5 by 5 cells across, centred on the launch core, and two layers high.
	 */
	private static final int CABIN_RADIUS = 2;

	private final RocketTemplate template;

	public RocketPlacementValidator(RocketTemplate template) {
		this.template = template;
	}

	public PlacementResult validate(Direction facing, ExistingSpace existingSpace) {
		RocketTemplate.Bounds bounds = template.bounds(facing);
		List<RocketStructureTemplate.Cell> requiredBlocks = requiredBlocks(facing);
		Set<Offset> requiredOffsets = offsets(requiredBlocks);
		List<Offset> cabinClearanceOffsets = cabinClearanceOffsets(facing);
		List<Offset> doorPassageOffsets = doorPassageOffsets(facing);
		List<Offset> accessClearanceOffsets = accessClearanceOffsets(facing);
		List<Offset> clearableOffsets = new ArrayList<>();
		List<PlacementIssue> issues = new ArrayList<>();
		Set<Offset> checkedOffsets = new HashSet<>();

		for (RocketStructureTemplate.Cell cell : requiredBlocks) {
			Offset offset = Offset.from(cell);
			checkedOffsets.add(offset);
			checkOffset(offset, existingSpace, "required block " + cell.block().javaId(), clearableOffsets, issues);
		}

		for (Offset offset : cabinClearanceOffsets) {
			// Required cells were already checked under their block name, and checkedOffsets.add
			// returns false for an offset seen before, so each clearance cell is reported once at
			// most.
			if (requiredOffsets.contains(offset) || !checkedOffsets.add(offset)) {
				continue;
			}
			checkOffset(offset, existingSpace, "cabin clearance", clearableOffsets, issues);
		}

		for (Offset offset : doorPassageOffsets) {
			if (requiredOffsets.contains(offset) || !checkedOffsets.add(offset)) {
				continue;
			}
			checkOffset(offset, existingSpace, "door passage", clearableOffsets, issues);
		}

		for (Offset offset : accessClearanceOffsets) {
			if (requiredOffsets.contains(offset) || !checkedOffsets.add(offset)) {
				continue;
			}
			checkOffset(offset, existingSpace, "access clearance", clearableOffsets, issues);
		}

		// distinct drops repeated clearable offsets, for example two required cells at one offset,
		// but the HashSet loses their order.
		return new PlacementResult(facing, bounds, requiredBlocks, cabinClearanceOffsets, doorPassageOffsets, accessClearanceOffsets, distinct(clearableOffsets), issues);
	}

	/**
	 * Lists the required cells whose current block id already equals the template block's Java id.
	 */
	public List<RocketStructureTemplate.Cell> cleanupCandidates(Direction facing, ExistingSpace existingSpace) {
		return requiredBlocks(facing).stream()
				.filter(cell -> existingSpace.at(Offset.from(cell)).matchesJavaId(cell.block().javaId()))
				.toList();
	}

	private List<RocketStructureTemplate.Cell> requiredBlocks(Direction facing) {
		List<RocketStructureTemplate.Cell> cells = new ArrayList<>();
		cells.addAll(template.rotatedBodyCells(facing));
		cells.addAll(template.rotatedAccessCells(facing));
		// Body cells come before access cells, which is the order validate checks them in.
		return List.copyOf(cells);
	}

	private List<Offset> cabinClearanceOffsets(Direction facing) {
		RocketStructureTemplate.Cell launchCore = template.launchCoreOffset();
		List<Offset> offsets = new ArrayList<>();
		// With a core at (1,5,9) the loops cover y 5..6, x -1..3 and z 7..11, and the x = -1
		// column is skipped by the bounds test below.
		for (int y = launchCore.y(); y <= launchCore.y() + 1; y++) {
			for (int x = launchCore.x() - CABIN_RADIUS; x <= launchCore.x() + CABIN_RADIUS; x++) {
				for (int z = launchCore.z() - CABIN_RADIUS; z <= launchCore.z() + CABIN_RADIUS; z++) {
					// The bounds are tested in the unrotated body frame, before rotation, so cells
					// outside the body box are never queried.
					if (x < 0 || x >= template.body().width()
							|| y < 0 || y >= template.body().height()
							|| z < 0 || z >= template.body().depth()) {
						continue;
					}
					offsets.add(rotateBodyOffset(new Offset(x, y, z), facing));
				}
			}
		}
		return List.copyOf(offsets);
	}

	private List<Offset> doorPassageOffsets(Direction facing) {
		// The cells directly in front of both door halves (one step towards -z) must stay free.
		RocketStructureTemplate.Cell lower = template.rocketDoorLowerOffset();
		RocketStructureTemplate.Cell upper = template.rocketDoorUpperOffset();
		return List.of(
				rotateBodyOffset(new Offset(lower.x(), lower.y(), lower.z() - 1), facing),
				rotateBodyOffset(new Offset(upper.x(), upper.y(), upper.z() - 1), facing)
		);
	}

	private List<Offset> accessClearanceOffsets(Direction facing) {
		List<Offset> offsets = new ArrayList<>();
		for (RocketStructureTemplate.Cell accessCell : template.access().cells()) {
			// Takes the two cells above each access cell, so the stair at (5,0,1) yields (5,1,1)
			// and (5,2,1); layers at or above the access height are skipped.
			for (int y = accessCell.y() + 1; y <= accessCell.y() + 2; y++) {
				if (y >= template.access().height()) {
					continue;
				}
				offsets.add(rotateAccessOffset(new Offset(accessCell.x(), y, accessCell.z()), facing));
			}
		}
		return List.copyOf(offsets);
	}

	private Offset rotateBodyOffset(Offset offset, Direction facing) {
		// RED_CONCRETE only meets the Cell rule that a block must be set; Offset.from keeps the
		// coordinates alone.
		RocketStructureTemplate.Cell rotated = template.rotateOffset(
				new RocketStructureTemplate.Cell(offset.x(), offset.y(), offset.z(), RocketTemplateBlock.RED_CONCRETE),
				facing
		);
		return Offset.from(rotated);
	}

	private Offset rotateAccessOffset(Offset offset, Direction facing) {
		// Uses the same formulas as RocketPlacementGeometry.rotateAccessOffset, but takes its
		// sizes from this validator's template rather than the ACCESS constant.
		return switch (facing) {
			case NORTH -> offset;
			case EAST -> new Offset(template.access().depth() - 1 - offset.z(), offset.y(), offset.x());
			case SOUTH -> new Offset(template.access().width() - 1 - offset.x(), offset.y(), template.access().depth() - 1 - offset.z());
			case WEST -> new Offset(offset.z(), offset.y(), template.access().width() - 1 - offset.x());
			default -> throw new IllegalArgumentException("Rocket placement supports only horizontal facings: " + facing);
		};
	}

	private static void checkOffset(
			Offset offset,
			ExistingSpace existingSpace,
			String region,
			List<Offset> clearableOffsets,
			List<PlacementIssue> issues
	) {
		ExistingBlock block = existingSpace.at(offset);
		// clear is tested first, so a block flagged both clear and clutter counts as clear.
		if (block.clear()) {
			return;
		}
		if (block.trivialClutter()) {
			clearableOffsets.add(offset);
			return;
		}
		// The message joins region and id, e.g. "door passage blocked by minecraft:stone".
		issues.add(new PlacementIssue(offset, region + " blocked by " + block.id()));
	}

	private static Set<Offset> offsets(List<RocketStructureTemplate.Cell> cells) {
		Set<Offset> offsets = new HashSet<>();
		for (RocketStructureTemplate.Cell cell : cells) {
			offsets.add(Offset.from(cell));
		}
		return offsets;
	}

	private static List<Offset> distinct(List<Offset> offsets) {
		return new ArrayList<>(new HashSet<>(offsets));
	}

	@FunctionalInterface
	public interface ExistingSpace {
		/**
		 * Returns the block now occupying the given rotated template offset.
		 */
		ExistingBlock at(Offset offset);
	}

	/**
	 * checkOffset reads clear first, then trivialClutter; the factories set at most one of the two
	 * flags.
	 */
	public record ExistingBlock(String id, boolean clear, boolean trivialClutter) {
		public static ExistingBlock air() {
			return new ExistingBlock("minecraft:air", true, false);
		}

		public static ExistingBlock trivialClutter(String id) {
			return new ExistingBlock(id, false, true);
		}

		public static ExistingBlock blocked(String id) {
			return new ExistingBlock(id, false, false);
		}

		/**
		 * Exact, case-sensitive string comparison with the template block's Java id.
		 */
		boolean matchesJavaId(String javaId) {
			return id.equals(javaId);
		}
	}

	public record Offset(int x, int y, int z) {
		static Offset from(RocketStructureTemplate.Cell cell) {
			return new Offset(cell.x(), cell.y(), cell.z());
		}
	}

	public record PlacementIssue(Offset offset, String message) {
	}

	public record PlacementResult(
			Direction facing,
			RocketTemplate.Bounds bounds,
			List<RocketStructureTemplate.Cell> requiredBlocks,
			List<Offset> cabinClearanceOffsets,
			List<Offset> doorPassageOffsets,
			List<Offset> accessClearanceOffsets,
			List<Offset> clearableOffsets,
			List<PlacementIssue> issues
	) {
		/**
		 * Copies every list, so the result cannot change after it is built; List.copyOf also
		 * rejects null elements.
		 */
		public PlacementResult {
			requiredBlocks = List.copyOf(requiredBlocks);
			cabinClearanceOffsets = List.copyOf(cabinClearanceOffsets);
			doorPassageOffsets = List.copyOf(doorPassageOffsets);
			accessClearanceOffsets = List.copyOf(accessClearanceOffsets);
			clearableOffsets = List.copyOf(clearableOffsets);
			issues = List.copyOf(issues);
		}

		/**
		 * Clearable clutter does not make a placement invalid; only recorded issues do.
		 */
		public boolean valid() {
			return issues.isEmpty();
		}
	}
}
