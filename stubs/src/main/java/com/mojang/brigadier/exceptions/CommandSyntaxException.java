// Stand-in for Mojang's brigadier command library: CommandSyntaxException, with the game's English messages (plain host behaviour, not the real code).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;

    // The built-in errors, worded as the game's language file words them.
    public static final Dynamic2CommandExceptionType DOUBLE_TOO_LOW =
            new Dynamic2CommandExceptionType((found, min) -> "Double must not be less than " + min + ", found " + found);
    public static final Dynamic2CommandExceptionType DOUBLE_TOO_HIGH =
            new Dynamic2CommandExceptionType((found, max) -> "Double must not be more than " + max + ", found " + found);
    public static final Dynamic2CommandExceptionType INTEGER_TOO_LOW =
            new Dynamic2CommandExceptionType((found, min) -> "Integer must not be less than " + min + ", found " + found);
    public static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH =
            new Dynamic2CommandExceptionType((found, max) -> "Integer must not be more than " + max + ", found " + found);
    public static final DynamicCommandExceptionType LITERAL_INCORRECT =
            new DynamicCommandExceptionType(expected -> "Expected literal " + expected);
    public static final SimpleCommandExceptionType READER_EXPECTED_START_OF_QUOTE =
            new SimpleCommandExceptionType("Expected quote to start a string");
    public static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE =
            new SimpleCommandExceptionType("Unclosed quoted string");
    public static final DynamicCommandExceptionType READER_INVALID_ESCAPE =
            new DynamicCommandExceptionType(c -> "Invalid escape sequence '\\" + c + "' in quoted string");
    public static final DynamicCommandExceptionType READER_INVALID_INT =
            new DynamicCommandExceptionType(v -> "Invalid integer '" + v + "'");
    public static final SimpleCommandExceptionType READER_EXPECTED_INT = new SimpleCommandExceptionType("Expected integer");
    public static final DynamicCommandExceptionType READER_INVALID_DOUBLE =
            new DynamicCommandExceptionType(v -> "Invalid double '" + v + "'");
    public static final SimpleCommandExceptionType READER_EXPECTED_DOUBLE = new SimpleCommandExceptionType("Expected double");
    public static final DynamicCommandExceptionType READER_INVALID_FLOAT =
            new DynamicCommandExceptionType(v -> "Invalid float '" + v + "'");
    public static final SimpleCommandExceptionType READER_EXPECTED_FLOAT = new SimpleCommandExceptionType("Expected float");
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND =
            new SimpleCommandExceptionType("Unknown or incomplete command, see below for error");
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType("Incorrect argument for command");
    public static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR =
            new SimpleCommandExceptionType("Expected whitespace to end one argument, but found trailing data");

    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        // Never records a stack trace or suppressed exceptions; brigadier records both by default
        // and lets a static switch turn them off.
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message : message + " at position " + cursor + ": " + context;
    }

    /**
     * Returns the plain text, where brigadier returns a Message object.
     */
    public String getRawMessage() {
        return message;
    }

    /** The last few characters before the error and a marker, or null when there is no input. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int end = Math.min(input.length(), cursor);
        return (end > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, end - CONTEXT_AMOUNT), end) + "<--[HERE]";
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
