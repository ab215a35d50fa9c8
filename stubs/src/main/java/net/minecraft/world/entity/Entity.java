// Stand-in for the game's Entity, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity;

public abstract class Entity {
}
