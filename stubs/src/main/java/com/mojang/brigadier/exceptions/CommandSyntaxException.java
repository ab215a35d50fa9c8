// Stand-in for the library's CommandSyntaxException, not the real one: a message, plus where in the input it failed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, true, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException of(String message) {
        return new CommandSyntaxException(message);
    }

    // "message at position N: ...text<--[HERE]" when the input is known.
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int start = Math.max(0, cursor - CONTEXT_AMOUNT);
        String context = (start > 0 ? "..." : "") + input.substring(start, Math.min(cursor, input.length())) + "<--[HERE]";
        return rawMessage + " at position " + cursor + ": " + context;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
