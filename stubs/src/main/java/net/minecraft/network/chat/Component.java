// Stand-in for the game's Component, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: literal text, or the translation of a key (en_us if loaded, else the key with its args). */
    String getString();

    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslatable(key, args);
    }

    static MutableComponent empty() {
        return MutableComponent.ofLiteral("");
    }
}
