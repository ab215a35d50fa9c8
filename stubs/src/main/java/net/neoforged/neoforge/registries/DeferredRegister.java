// Stand-in for the NeoForge's DeferredRegister, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
}
