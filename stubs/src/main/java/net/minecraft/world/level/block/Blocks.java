// Stand-in for the game's Blocks, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks the mod names, registered in BuiltInRegistries.BLOCK under minecraft ids when this class loads. */
public final class Blocks {
    /**
     * Most entries get bare Properties.of() with no strength or sound set, and a plain Block where
     * the game uses its own class, such as falling gravel and red sand or connecting iron bars.
     */
    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollision()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of()));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of()));
    public static final Block RED_SAND = register("red_sand", new Block(Properties.of()));
    public static final Block COPPER_ORE = register("copper_ore", new Block(Properties.of()));
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(Properties.of()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of()));
    public static final Block IRON_BARS = register("iron_bars", new Block(Properties.of()));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().lightLevel(state -> 3)));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(Properties.of()));
    public static final Block SMOOTH_QUARTZ_STAIRS =
            register("smooth_quartz_stairs", new StairBlock(SMOOTH_QUARTZ.defaultBlockState(), Properties.of()));
    public static final Block SMOOTH_QUARTZ_SLAB = register("smooth_quartz_slab", new SlabBlock(Properties.of()));
    public static final DyedBlocks CONCRETE = new DyedBlocks(register("red_concrete", new Block(Properties.of())));
    public static final WeatheringCopperBlocks COPPER_BLOCK = new WeatheringCopperBlocks(
            new WeatheringCopperBlocks.Stages(register("copper_block", new Block(Properties.of()))),
            new WeatheringCopperBlocks.Stages(register("waxed_copper_block", new Block(Properties.of()))));
    public static final WeatheringCopperBlocks CUT_COPPER_STAIRS = new WeatheringCopperBlocks(
            new WeatheringCopperBlocks.Stages(register("cut_copper_stairs", new StairBlock(STONE.defaultBlockState(), Properties.of()))),
            new WeatheringCopperBlocks.Stages(register("waxed_cut_copper_stairs", new StairBlock(STONE.defaultBlockState(), Properties.of()))));
    public static final WeatheringCopperBlocks LIGHTNING_ROD = new WeatheringCopperBlocks(
            new WeatheringCopperBlocks.Stages(register("lightning_rod", new Block(Properties.of()))),
            new WeatheringCopperBlocks.Stages(register("waxed_lightning_rod", new Block(Properties.of()))));
    public static final Block BARREL = register("barrel", new BarrelBlock(Properties.of()));
    public static final Block TORCH = register("torch", new BaseTorchBlock(Properties.of().noCollision().lightLevel(state -> 14)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollision()));
    /**
     * Water cauldron is a plain Block here, where the game uses a layered cauldron block with a
     * fill level.
     */
    public static final Block WATER_CAULDRON = register("water_cauldron", new Block(Properties.of()));
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().noCollision()));
    public static final Block DANDELION = register("dandelion", new FlowerBlock(Properties.of().noCollision()));

    private Blocks() {
    }

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(path), block);
    }
}
