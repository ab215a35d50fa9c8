// Stand-in for the game's TickTask, not the real one: a task for the server's queue. The tick it was made on is not kept, as the stand-in runs every queued task before the next tick.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
