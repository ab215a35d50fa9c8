// Stand-in for the game's FoodProperties, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.food;

public class FoodProperties {
}
