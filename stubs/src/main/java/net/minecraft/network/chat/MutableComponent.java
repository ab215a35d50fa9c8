// Stand-in for the game's MutableComponent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
}
