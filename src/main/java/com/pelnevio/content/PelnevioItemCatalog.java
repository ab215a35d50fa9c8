package com.pelnevio.content;

import java.util.List;
import java.util.Optional;

/**
 * Data description of each plain item: id, role, stack limit and optional food values. The food
 * constants are shared with PelnevioItems so the registered food and this spec cannot drift apart.
 */
public final class PelnevioItemCatalog {
    public static final int GREENHOUSE_GREENS_NUTRITION = 4;
    public static final float GREENHOUSE_GREENS_SATURATION = 0.6F;
    /**
     * Stack sizes here are not applied by this list; PelnevioItems sets its own stacksTo, and only
     * items without it rely on the default of 64.
     */
    public static final List<ItemSpec> ITEMS = List.of(
            new ItemSpec("rocket_kit", ItemRole.ROCKET, 1, Optional.empty()),
            new ItemSpec("rover_kit", ItemRole.VEHICLE, 1, Optional.empty()),
            new ItemSpec("field_manual", ItemRole.MANUAL, 1, Optional.empty()),
            new ItemSpec("ice_chunk", ItemRole.RESOURCE, 64, Optional.empty()),
            new ItemSpec("meteorite_fragment", ItemRole.RESOURCE, 64, Optional.empty()),
            new ItemSpec("machine_control_unit", ItemRole.COMPONENT, 64, Optional.empty()),
            new ItemSpec("seed_culture", ItemRole.GREENHOUSE, 64, Optional.empty()),
            new ItemSpec("greenhouse_greens", ItemRole.FOOD, 64, Optional.of(new FoodSpec(GREENHOUSE_GREENS_NUTRITION, GREENHOUSE_GREENS_SATURATION))),
            new ItemSpec("ignition_key", ItemRole.ROCKET, 1, Optional.empty())
    );

    private PelnevioItemCatalog() {
    }

    public enum ItemRole {
        ROCKET,
        VEHICLE,
        MANUAL,
        RESOURCE,
        COMPONENT,
        GREENHOUSE,
        FOOD
    }

    public record ItemSpec(String id, ItemRole role, int maxStackSize, Optional<FoodSpec> food) {
    }

    public record FoodSpec(int nutrition, float saturation) {
    }
}
