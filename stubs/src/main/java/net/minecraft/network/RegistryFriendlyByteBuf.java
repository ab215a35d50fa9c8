// Stand-in for the game's RegistryFriendlyByteBuf, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
