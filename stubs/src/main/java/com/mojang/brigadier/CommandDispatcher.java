// Stand-in for the library's CommandDispatcher, not the real one: a command tree that parses a line word by word and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    // Registering a literal that already exists merges the two trees.
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Unlike Brigadier, there are no redirects or forks, and parsing and running happen in this
     * one call.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Match<S> match = walk(root, new StringReader(input), new LinkedHashMap<>(), source);
        if (match.error != null) {
            throw match.error;
        }
        return match.node.getCommand().run(new CommandContext<>(source, input, match.arguments));
    }

    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException error) {
    }

    // Depth-first: a word that names a usable literal child only tries that literal, otherwise every
    // usable argument child is tried. The first path that ends on a node with a command wins; failing
    // that, the error that got furthest into the input is reported.
    private Match<S> walk(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source) {
        if (!reader.canRead()) {
            if (node.getCommand() != null) {
                return new Match<>(node, arguments, null);
            }
            return failure("Unknown or incomplete command, see below for error", reader.getString(), reader.getCursor());
        }
        if (node != root) {
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            StringReader probe = new StringReader(reader.getString());
            probe.setCursor(start);
            if (child instanceof LiteralCommandNode<S> literal && child.canUse(source) && literal.parse(probe, new LinkedHashMap<>())) {
                candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (!(child instanceof LiteralCommandNode<S>) && child.canUse(source)) {
                    candidates.add(child);
                }
            }
        }
        Match<S> best = null;
        for (CommandNode<S> child : candidates) {
            StringReader childReader = new StringReader(reader.getString());
            childReader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            Match<S> result;
            try {
                child.parse(childReader, childArguments);
                result = walk(child, childReader, childArguments, source);
            } catch (CommandSyntaxException exception) {
                result = new Match<>(null, null, exception);
            }
            if (result.error == null) {
                return result;
            }
            if (best == null || result.error.getCursor() > best.error.getCursor()) {
                best = result;
            }
        }
        if (best != null) {
            return best;
        }
        String message = node == root ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command";
        return failure(message, reader.getString(), start);
    }

    private static <S> Match<S> failure(String message, String input, int cursor) {
        return new Match<>(null, null, new CommandSyntaxException(message, input, cursor));
    }
}
