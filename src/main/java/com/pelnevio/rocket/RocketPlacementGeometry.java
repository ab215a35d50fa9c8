/*
 * Turns a player's horizontal facing into a template facing, then maps positions and directions
 * from the unrotated template into that facing. An offset is rotated inside the ACCESS template's
 * width-by-depth footprint, so the result stays within the rotated box. placementOrigin subtracts
 * the rotated anchor from a world position, which puts the template's anchor cell on that
 * position. Directions are turned clockwise once per quarter turn counted from NORTH.
 */
package com.pelnevio.rocket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Direction and anchor math for Rocket Kit placement.
 */
final class RocketPlacementGeometry {
	/**
	 * Matches the lowest copper stair cell of the ACCESS template, the foot of its stairway.
	 */
	static final RocketPlacementValidator.Offset ACCESS_ANCHOR = new RocketPlacementValidator.Offset(5, 0, 1);

	private RocketPlacementGeometry() {
	}

	static Direction templateFacingForPlayer(Direction playerFacing) {
		if (playerFacing == null || playerFacing.getAxis().isVertical()) {
			throw new IllegalArgumentException("Rocket Kit supports only horizontal player facings: " + playerFacing);
		}
		// The template faces back toward the player, so a player facing NORTH gets a SOUTH
		// template.
		return playerFacing.getOpposite();
	}

	static BlockPos placementOrigin(BlockPos accessAnchor, Direction templateFacing) {
		RocketPlacementValidator.Offset anchor = rotatedAccessAnchor(templateFacing);
		// For EAST the anchor (5,0,1) rotates to (11,0,5), so the origin is the anchor position
		// moved by (-11,0,-5).
		return accessAnchor.offset(-anchor.x(), -anchor.y(), -anchor.z());
	}

	static RocketPlacementValidator.Offset rotatedAccessAnchor(Direction templateFacing) {
		return rotateAccessOffset(ACCESS_ANCHOR, templateFacing);
	}

	static RocketPlacementValidator.Offset rotateAccessOffset(RocketPlacementValidator.Offset offset, Direction templateFacing) {
		return switch (templateFacing) {
			case NORTH -> offset;
			// Swaps the x and z axes; depth - 1 - z keeps x within the rotated width, e.g. (5,0,1)
			// becomes (13-1-1,0,5) = (11,0,5).
			case EAST -> new RocketPlacementValidator.Offset(
					RocketStructureTemplates.ACCESS.depth() - 1 - offset.z(),
					offset.y(),
					offset.x()
			);
			// Mirrors both horizontal axes, e.g. (5,0,1) becomes (11-1-5,0,13-1-1) = (5,0,11).
			case SOUTH -> new RocketPlacementValidator.Offset(
					RocketStructureTemplates.ACCESS.width() - 1 - offset.x(),
					offset.y(),
					RocketStructureTemplates.ACCESS.depth() - 1 - offset.z()
			);
			// Swaps the axes the other way, e.g. (5,0,1) becomes (1,0,11-1-5) = (1,0,5).
			case WEST -> new RocketPlacementValidator.Offset(
					offset.z(),
					offset.y(),
					RocketStructureTemplates.ACCESS.width() - 1 - offset.x()
			);
			default -> throw new IllegalArgumentException("Rocket Kit supports only horizontal template facings: " + templateFacing);
		};
	}

	static Direction rotate(Direction sourceFacing, Direction templateFacing) {
		Direction rotated = sourceFacing;
		// WEST gives three clockwise turns, so a NORTH source ends up facing WEST.
		for (int i = 0; i < quarterTurns(templateFacing); i++) {
			rotated = rotated.getClockWise();
		}
		return rotated;
	}

	static Direction rocketDoorBlockFacing(Direction templateFacing) {
		// The door faces SOUTH in the unrotated template; with an EAST template one clockwise turn
		// makes it face WEST.
		return rotate(Direction.SOUTH, templateFacing);
	}

	private static int quarterTurns(Direction templateFacing) {
		return switch (templateFacing) {
			case NORTH -> 0;
			case EAST -> 1;
			case SOUTH -> 2;
			case WEST -> 3;
			default -> throw new IllegalArgumentException("Rocket Kit supports only horizontal facings: " + templateFacing);
		};
	}
}
