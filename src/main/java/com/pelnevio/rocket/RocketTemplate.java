/*
 * Describes a rocket as two cell templates, a body and an access structure, and derives per-facing
 * cell lists and bounds from them. Every facing-dependent method first passes the direction
 * through requireHorizontal. Cells and dimensions are then mapped with the same quarter-turn
 * rules, so rotated cells and the bounds they are checked against stay consistent. The offset
 * getters expect the body to hold one Launch Core and one of each door half and throw when single
 * yields nothing. validateAuthoredTemplates instead gathers every problem into a Validation.
 */
package com.pelnevio.rocket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;

public final class RocketTemplate {
    public static final RocketTemplate STARTER = new RocketTemplate(RocketStructureTemplates.BODY, RocketStructureTemplates.ACCESS);

    private final RocketStructureTemplate body;
    private final RocketStructureTemplate access;

    public RocketTemplate(RocketStructureTemplate body, RocketStructureTemplate access) {
        this.body = body;
        this.access = access;
    }

    public RocketStructureTemplate body() { return body; }
    public RocketStructureTemplate access() { return access; }

    public List<RocketStructureTemplate.Cell> bodyRequiredBlocks() {
        return body.cells();
    }

    public List<RocketStructureTemplate.Cell> accessRequiredBlocks() {
        return access.cells();
    }

    public RocketStructureTemplate.Cell launchCoreOffset() {
        return body.single(RocketTemplateBlock.LAUNCH_CORE).orElseThrow(() -> new IllegalStateException("Rocket body template must have one Launch Core"));
    }

    public RocketBodyValidation validateLaunchCoreContract() {
        return RocketBodyValidator.validateTemplate(body);
    }

    public RocketStructureTemplate.Cell rocketDoorLowerOffset() {
        return body.single(RocketTemplateBlock.ROCKET_DOOR_LOWER).orElseThrow(() -> new IllegalStateException("Rocket body template must have one lower Rocket Door"));
    }

    public RocketStructureTemplate.Cell rocketDoorUpperOffset() {
        return body.single(RocketTemplateBlock.ROCKET_DOOR_UPPER).orElseThrow(() -> new IllegalStateException("Rocket body template must have one upper Rocket Door"));
    }

    /**
     * Swaps width and depth for east and west, so a body 3 wide and 5 deep facing EAST gives
     * Bounds(5, height, 3); height never changes.
     */
    public Bounds bounds(Direction facing) {
        return rotateBounds(body.width(), body.height(), body.depth(), facing);
    }

    public Footprint footprint(Direction facing) {
        Bounds bounds = bounds(facing);
        return new Footprint(bounds.width(), bounds.depth());
    }

    /**
     * Rotates a cell within the body's width and depth, whatever template it came from, keeping y
     * and block. With width 3 and depth 5, cell (0, y, 0) becomes (4, y, 0) for EAST, (2, y, 4)
     * for SOUTH and (0, y, 2) for WEST, each inside bounds(facing).
     */
    public RocketStructureTemplate.Cell rotateOffset(RocketStructureTemplate.Cell cell, Direction facing) {
        Direction horizontalFacing = requireHorizontal(facing);
        int x = cell.x();
        int z = cell.z();
        return switch (horizontalFacing) {
            case NORTH -> cell;
            case EAST -> new RocketStructureTemplate.Cell(body.depth() - 1 - z, cell.y(), x, cell.block());
            case SOUTH -> new RocketStructureTemplate.Cell(body.width() - 1 - x, cell.y(), body.depth() - 1 - z, cell.block());
            case WEST -> new RocketStructureTemplate.Cell(z, cell.y(), body.width() - 1 - x, cell.block());
            default -> throw new IllegalArgumentException("Unsupported rocket facing: " + facing);
        };
    }

    /**
     * Each template is rotated within its own width and depth, not the body's, and the result is
     * an unmodifiable copy.
     */
    public List<RocketStructureTemplate.Cell> rotatedBodyCells(Direction facing) {
        return rotateCells(body, facing);
    }

    public List<RocketStructureTemplate.Cell> rotatedAccessCells(Direction facing) {
        return rotateCells(access, facing);
    }

    /**
     * Collects every failure instead of returning early, so one call reports all problems in both
     * authored templates.
     */
    public Validation validateAuthoredTemplates() {
        List<String> errors = new ArrayList<>();
        validateSingleBlock(body, RocketTemplateBlock.LAUNCH_CORE, "Launch Core", errors);
        validateSingleBlock(body, RocketTemplateBlock.ROCKET_DOOR_LOWER, "lower Rocket Door", errors);
        validateSingleBlock(body, RocketTemplateBlock.ROCKET_DOOR_UPPER, "upper Rocket Door", errors);

        // When single yields nothing for a half, it is null here and the adjacency test below is
        // skipped.
        RocketStructureTemplate.Cell lower = body.single(RocketTemplateBlock.ROCKET_DOOR_LOWER).orElse(null);
        RocketStructureTemplate.Cell upper = body.single(RocketTemplateBlock.ROCKET_DOOR_UPPER).orElse(null);
        // The upper half must sit exactly one block above the lower at the same x and z: lower (2,
        // 0, 1) needs upper (2, 1, 1).
        if (lower != null && upper != null && (lower.x() != upper.x() || lower.y() + 1 != upper.y() || lower.z() != upper.z())) {
            errors.add("Rocket Door halves must be vertically connected");
        }
        if (access.cells().isEmpty()) {
            errors.add("Access template must contain support blocks");
        }
        // All four horizontal facings are checked, so a cell that leaves its bounds is reported
        // once for each facing where that happens.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            validateRotatedCells("body", rotatedBodyCells(facing), bounds(facing), errors);
            validateRotatedCells("access", rotatedAccessCells(facing), rotateBounds(access.width(), access.height(), access.depth(), facing), errors);
        }
        return new Validation(errors);
    }

    private static void validateSingleBlock(RocketStructureTemplate template, RocketTemplateBlock block, String name, List<String> errors) {
        long count = template.count(block);
        // Any count other than one fails, covering both a missing block (0) and duplicates (2 or
        // more).
        if (count != 1L) {
            errors.add("Expected exactly one " + name + " in " + template.id() + ", found " + count);
        }
    }

    /**
     * Two independent checks per cell: each axis must lie in [0, size), and no earlier cell may
     * share its coordinates. A single cell can add both errors.
     */
    private static void validateRotatedCells(String name, List<RocketStructureTemplate.Cell> cells, Bounds bounds, List<String> errors) {
        Set<String> occupied = new HashSet<>();
        for (RocketStructureTemplate.Cell cell : cells) {
            if (cell.x() < 0 || cell.x() >= bounds.width() || cell.y() < 0 || cell.y() >= bounds.height() || cell.z() < 0 || cell.z() >= bounds.depth()) {
                errors.add("Rotated " + name + " cell outside bounds: " + cell);
            }
            // Coordinates are joined into an "x,y,z" key; Set.add returns false when that key was
            // already present.
            if (!occupied.add(cell.x() + "," + cell.y() + "," + cell.z())) {
                errors.add("Rotated " + name + " cell overlaps: " + cell);
            }
        }
    }

    private List<RocketStructureTemplate.Cell> rotateCells(RocketStructureTemplate template, Direction facing) {
        List<RocketStructureTemplate.Cell> cells = new ArrayList<>();
        for (RocketStructureTemplate.Cell cell : template.cells()) {
            cells.add(rotateOffset(cell, facing, template.width(), template.depth()));
        }
        return List.copyOf(cells);
    }

    /**
     * Same quarter-turn mapping as the public overload, but using the caller's dimensions, which
     * lets the access template rotate within its own extent.
     */
    private RocketStructureTemplate.Cell rotateOffset(RocketStructureTemplate.Cell cell, Direction facing, int width, int depth) {
        Direction horizontalFacing = requireHorizontal(facing);
        return switch (horizontalFacing) {
            case NORTH -> cell;
            case EAST -> new RocketStructureTemplate.Cell(depth - 1 - cell.z(), cell.y(), cell.x(), cell.block());
            case SOUTH -> new RocketStructureTemplate.Cell(width - 1 - cell.x(), cell.y(), depth - 1 - cell.z(), cell.block());
            case WEST -> new RocketStructureTemplate.Cell(cell.z(), cell.y(), width - 1 - cell.x(), cell.block());
            default -> throw new IllegalArgumentException("Unsupported rocket facing: " + facing);
        };
    }

    private static Bounds rotateBounds(int width, int height, int depth, Direction facing) {
        return switch (requireHorizontal(facing)) {
            case NORTH, SOUTH -> new Bounds(width, height, depth);
            case EAST, WEST -> new Bounds(depth, height, width);
            default -> throw new IllegalArgumentException("Unsupported rocket facing: " + facing);
        };
    }

    /**
     * Rejects null, UP and DOWN with IllegalArgumentException before any rotation switch is
     * reached.
     */
    private static Direction requireHorizontal(Direction facing) {
        if (facing == null || facing.getAxis().isVertical()) {
            throw new IllegalArgumentException("Rocket templates support only horizontal facings: " + facing);
        }
        return facing;
    }

    public record Bounds(int width, int height, int depth) {
    }

    public record Footprint(int width, int depth) {
    }

    public record Validation(List<String> errors) {
        /**
         * Copies the list so later changes to the caller's list do not alter the result;
         * List.copyOf also rejects null entries.
         */
        public Validation {
            errors = List.copyOf(errors);
        }

        public boolean valid() {
            return errors.isEmpty();
        }
    }
}
