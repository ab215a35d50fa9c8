// Stand-in for the NeoForge's FMLEnvironment, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.fml.loading;

public class FMLEnvironment {
}
