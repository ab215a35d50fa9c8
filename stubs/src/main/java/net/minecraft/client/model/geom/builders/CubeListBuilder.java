// Stand-in for the game's CubeListBuilder, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** Collects box definitions; each box takes the texture offset set last by texOffs. */
public final class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int texU;
    private int texV;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        texU = u;
        texV = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        cubes.add(new CubeDefinition(texU, texV, x, y, z, width, height, depth));
        return this;
    }

    List<CubeDefinition> cubes() {
        return List.copyOf(cubes);
    }

    record CubeDefinition(int texU, int texV, float x, float y, float z, float width, float height, float depth) {
    }
}
