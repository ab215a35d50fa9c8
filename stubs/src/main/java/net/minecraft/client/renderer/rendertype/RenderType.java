// Stand-in for the game's RenderType, not the real one: no GPU state, just the kind of draw and its texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
