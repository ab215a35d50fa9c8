// Stand-in for the NeoForge's PacketDistributor, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
