// Stand-in for NeoForge's IPayloadContext, not the real one: what a payload handler may do with the receiving side.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    /** Runs the work on the receiving side's main thread; the stand-in host has one thread, so it runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
