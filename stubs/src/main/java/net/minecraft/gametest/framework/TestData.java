// Stand-in for the game's TestData, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.gametest.framework;

public record TestData<EnvironmentType>() {
}
