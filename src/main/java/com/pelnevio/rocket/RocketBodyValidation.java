/*
 * Result of checking a rocket body: error messages, plus the Launch Core offset when the check
 * passed. Validity depends only on whether the error list is empty, not on the offset.
 */
package com.pelnevio.rocket;

import java.util.List;
import java.util.Optional;

public record RocketBodyValidation(RocketStructureTemplate.Cell launchCoreOffset, List<String> errors) {
    public RocketBodyValidation {
        // Stores an unmodifiable copy, so later edits to the caller's list cannot change this
        // result.
        errors = List.copyOf(errors);
    }

    public static RocketBodyValidation valid(RocketStructureTemplate.Cell launchCoreOffset) {
        return new RocketBodyValidation(launchCoreOffset, List.of());
    }

    public static RocketBodyValidation invalid(List<String> errors) {
        // Invalid results carry a null offset, so launchCore() returns an empty Optional for them.
        return new RocketBodyValidation(null, errors);
    }

    public boolean valid() {
        return errors.isEmpty();
    }

    public Optional<RocketStructureTemplate.Cell> launchCore() {
        return Optional.ofNullable(launchCoreOffset);
    }
}
