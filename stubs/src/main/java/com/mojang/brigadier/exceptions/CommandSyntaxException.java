package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's CommandSyntaxException: a command failure with its message. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
