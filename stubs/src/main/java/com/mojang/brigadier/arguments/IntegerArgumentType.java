// Stand-in for the library's IntegerArgumentType, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType implements ArgumentType<Integer> {
}
