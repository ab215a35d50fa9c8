// Stand-in for the game's ModelLayerLocation, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
