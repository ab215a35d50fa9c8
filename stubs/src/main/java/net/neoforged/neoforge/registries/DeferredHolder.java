// Stand-in for the NeoForge's DeferredHolder, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Holder;

public class DeferredHolder<R, T extends R> implements Holder<R> {
}
