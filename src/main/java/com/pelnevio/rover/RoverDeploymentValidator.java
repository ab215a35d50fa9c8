/*
 * Decides whether a rover may be deployed. Unsupported ground fails at once with no blocked list;
 * otherwise each of 18 offsets, a 3×3 footprint two layers high above the base, is checked, and
 * deployment is valid only if none is blocked.
 */
package com.pelnevio.rover;

import java.util.ArrayList;
import java.util.List;

/** Pure deployment predicate. */
public final class RoverDeploymentValidator {
  public static final int HORIZONTAL_RADIUS = 1;
  public static final int CLEARANCE_HEIGHT = 2;

  public DeploymentResult validate(boolean supported, ExistingSpace space) {
    List<Offset> blocked = new ArrayList<>();
    if (!supported) {
      return new DeploymentResult(false, List.of());
    }
    for (int x = -HORIZONTAL_RADIUS; x <= HORIZONTAL_RADIUS; x++) {
      for (int z = -HORIZONTAL_RADIUS; z <= HORIZONTAL_RADIUS; z++) {
        // Starts at y = 1, so the base layer itself is never checked.
        for (int y = 1; y <= CLEARANCE_HEIGHT; y++) {
          Offset offset = new Offset(x, y, z);
          if (!space.isClear(offset)) {
            blocked.add(offset);
          }
        }
      }
    }
    return new DeploymentResult(blocked.isEmpty(), blocked);
  }

  @FunctionalInterface
  public interface ExistingSpace {
    boolean isClear(Offset offset);
  }

  public record Offset(int x, int y, int z) {}

  public record DeploymentResult(boolean valid, List<Offset> blockedOffsets) {
    public DeploymentResult {
      // Copies the list so a result cannot be changed later through the caller's list.
      blockedOffsets = List.copyOf(blockedOffsets);
    }
  }
}
