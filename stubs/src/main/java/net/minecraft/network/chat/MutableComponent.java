// Stand-in for the game's MutableComponent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Either a literal text or a translation key with arguments, followed by appended siblings.
 * Translations come from {@link #loadLanguage}; without them a translatable shows as its key.
 */
public class MutableComponent implements Component {
    private static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent ofTranslatable(String key, Object... args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    /** Hook for the host: key -> text pairs (e.g. the mod's en_us.json) used by getString(). */
    public static void loadLanguage(Map<String, String> entries) {
        LANGUAGE.putAll(entries);
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : translated());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    private String translated() {
        Object[] plainArgs = Arrays.stream(args)
                .map(arg -> arg instanceof Component component ? component.getString() : arg)
                .toArray();
        String pattern = LANGUAGE.get(key);
        if (pattern != null) {
            try {
                // String.format takes more patterns than the game, which accepts only the %s and
                // %1$s forms.
                return String.format(pattern, plainArgs);
            } catch (IllegalFormatException ignored) {
                return pattern;
            }
        }
        if (plainArgs.length == 0) {
            return key;
        }
        // An unknown key with args gives key[a, b] here; the game shows only the key.
        return key + Arrays.stream(plainArgs).map(String::valueOf).collect(Collectors.joining(", ", "[", "]"));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent that
                && java.util.Objects.equals(text, that.text)
                && java.util.Objects.equals(key, that.key)
                && Arrays.equals(args, that.args)
                && siblings.equals(that.siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, Arrays.hashCode(args), siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
