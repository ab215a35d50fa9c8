// Stand-in for the game's WeatheringCopperBlocks, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

/**
 * A copper block family: the weathering variants and the waxed ones. The stand-in has no
 * oxidation, so each family only holds its unaffected (fresh copper) block.
 */
public record WeatheringCopperBlocks(Stages weathering, Stages waxed) {
    public record Stages(Block unaffected) {
    }
}
