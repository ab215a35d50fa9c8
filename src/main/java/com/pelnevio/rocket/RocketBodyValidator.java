/*
 * Validates a rocket body by counting Launch Core cells. The body passes only when exactly one
 * cell's block is a Launch Core, and that cell is returned as the core offset.
 */
package com.pelnevio.rocket;

import java.util.List;

public final class RocketBodyValidator {
    private RocketBodyValidator() {
    }

    public static RocketBodyValidation validateTemplate(RocketStructureTemplate body) {
        return validateCells(body.id(), body.cells());
    }

    public static RocketBodyValidation validateCells(String context, List<RocketStructureTemplate.Cell> cells) {
        // With zero or two cores the result is invalid, e.g. "<context> must contain exactly one
        // Launch Core; found 2", where validateTemplate passes the template id as context.
        List<RocketStructureTemplate.Cell> launchCores = cells.stream().filter(cell -> cell.block().isLaunchCore()).toList();
        if (launchCores.size() != 1) {
            return RocketBodyValidation.invalid(List.of(context + " must contain exactly one Launch Core; found " + launchCores.size()));
        }
        return RocketBodyValidation.valid(launchCores.getFirst());
    }
}
