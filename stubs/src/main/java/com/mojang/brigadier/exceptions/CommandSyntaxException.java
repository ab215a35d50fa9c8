// Stand-in for the library's CommandSyntaxException, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
}
