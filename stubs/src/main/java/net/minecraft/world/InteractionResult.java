// Stand-in for the game's InteractionResult, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world;

/** The outcome of a use/interact action; the constants are singletons, compared by identity. */
public final class InteractionResult {
    public static final InteractionResult SUCCESS = new InteractionResult("SUCCESS", true);
    public static final InteractionResult CONSUME = new InteractionResult("CONSUME", true);
    public static final InteractionResult FAIL = new InteractionResult("FAIL", false);
    public static final InteractionResult PASS = new InteractionResult("PASS", false);

    private final String name;
    private final boolean consumesAction;

    private InteractionResult(String name, boolean consumesAction) {
        this.name = name;
        this.consumesAction = consumesAction;
    }

    public boolean consumesAction() {
        return consumesAction;
    }

    @Override
    public String toString() {
        return name;
    }
}
