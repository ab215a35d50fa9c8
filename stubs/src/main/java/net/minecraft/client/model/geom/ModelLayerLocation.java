// Stand-in for the game's ModelLayerLocation, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.model.geom;

public class ModelLayerLocation {
}
