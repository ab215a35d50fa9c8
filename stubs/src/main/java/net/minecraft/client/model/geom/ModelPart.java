// Stand-in for the game's ModelPart, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.model.geom;

public class ModelPart {
}
