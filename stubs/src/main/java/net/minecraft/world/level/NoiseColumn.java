// Stand-in for the game's NoiseColumn, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }

    /**
     * A y outside the column throws here; Minecraft gives air instead.
     */
    public BlockState getBlock(int y) {
        return column[y - minY];
    }
}
