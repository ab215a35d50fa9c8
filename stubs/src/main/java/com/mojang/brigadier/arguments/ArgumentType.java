// Stand-in for the library's ArgumentType, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
