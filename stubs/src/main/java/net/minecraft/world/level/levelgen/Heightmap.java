// Stand-in for the game's Heightmap, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

// Per-chunk column heights (first free y above the highest matching block), updated by hand.
public class Heightmap {
    private final Types type;
    private final int[] heights = new int[256];

    public Heightmap(Types type, int minY) {
        this.type = type;
        Arrays.fill(heights, minY);
    }

    public boolean update(int x, int y, int z, BlockState state) {
        int index = (x & 15) + (z & 15) * 16;
        // This never lowers a column when its top block is removed, unlike the game's Heightmap,
        // which scans down.
        if (y + 1 > heights[index] && type.isOpaque().test(state)) {
            heights[index] = y + 1;
            return true;
        }
        return false;
    }

    // Every type counts any non-air block: the stand-in has no fluids, leaves or collision shapes.
    public enum Types {
        WORLD_SURFACE_WG,
        WORLD_SURFACE,
        OCEAN_FLOOR_WG,
        OCEAN_FLOOR,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES;

        public Predicate<BlockState> isOpaque() {
            return state -> !state.isAir();
        }
    }
}
