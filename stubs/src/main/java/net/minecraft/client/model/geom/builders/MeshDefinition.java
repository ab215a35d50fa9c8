// Stand-in for the game's MeshDefinition, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
}
