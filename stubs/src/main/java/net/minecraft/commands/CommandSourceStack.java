// Stand-in for the game's CommandSourceStack, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.commands;

public class CommandSourceStack {
}
