// Stand-in for the game's ClientInformation, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.level;

/** A client's settings as a joining player reports them. */
public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2);
    }
}
