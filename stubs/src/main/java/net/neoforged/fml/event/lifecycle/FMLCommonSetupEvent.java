// Stand-in for the NeoForge's FMLCommonSetupEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
