/*
 * Lists every block kind a rocket template cell can hold, with the ids used to place and match it.
 * It also has helpers that single out the Launch Core and the two door halves.
 */
package com.pelnevio.rocket;

/**
 * Each constant keeps a Bedrock id and a Java id. These can differ, as with the copper block and
 * the mars: versus pelnevio: namespaces. Placement matching compares against javaId only.
 */
public enum RocketTemplateBlock {
    SMOOTH_QUARTZ("minecraft:smooth_quartz", "minecraft:smooth_quartz"),
    /**
     * The four stair constants share one id; their facing is carried only by which constant is
     * used, and the placer turns that into a stair direction.
     */
    SMOOTH_QUARTZ_STAIRS_NORTH("minecraft:smooth_quartz_stairs", "minecraft:smooth_quartz_stairs"),
    SMOOTH_QUARTZ_STAIRS_SOUTH("minecraft:smooth_quartz_stairs", "minecraft:smooth_quartz_stairs"),
    SMOOTH_QUARTZ_STAIRS_EAST("minecraft:smooth_quartz_stairs", "minecraft:smooth_quartz_stairs"),
    SMOOTH_QUARTZ_STAIRS_WEST("minecraft:smooth_quartz_stairs", "minecraft:smooth_quartz_stairs"),
    SMOOTH_QUARTZ_SLAB("minecraft:smooth_quartz_slab", "minecraft:smooth_quartz_slab"),
    RED_CONCRETE("minecraft:red_concrete", "minecraft:red_concrete"),
    IRON_BARS("minecraft:iron_bars", "minecraft:iron_bars"),
    WAXED_COPPER("minecraft:waxed_copper", "minecraft:waxed_copper_block"),
    WAXED_COPPER_STAIRS_SOUTH("minecraft:waxed_cut_copper_stairs", "minecraft:waxed_cut_copper_stairs"),
    REINFORCED_WINDOW("mars:reinforced_window", "pelnevio:reinforced_window"),
    /**
     * Both door halves share one id, so the half is known only from the constant.
     */
    ROCKET_DOOR_LOWER("mars:rocket_door", "pelnevio:rocket_door"),
    ROCKET_DOOR_UPPER("mars:rocket_door", "pelnevio:rocket_door"),
    LAUNCH_CORE("mars:launch_core", "pelnevio:launch_core"),
    ROUTE_BEACON("mars:route_beacon", "pelnevio:route_beacon");

    private final String bedrockId;
    private final String javaId;

    RocketTemplateBlock(String bedrockId, String javaId) {
        this.bedrockId = bedrockId;
        this.javaId = javaId;
    }

    public String bedrockId() { return bedrockId; }
    public String javaId() { return javaId; }
    public boolean isLaunchCore() { return this == LAUNCH_CORE; }
    public boolean isRocketDoor() { return this == ROCKET_DOOR_LOWER || this == ROCKET_DOOR_UPPER; }
    /**
     * True for the Launch Core and either door half, the blocks the body template must hold
     * exactly one of.
     */
    public boolean isRocketContractBlock() { return isLaunchCore() || isRocketDoor(); }
}
