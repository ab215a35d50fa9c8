// Stand-in for the library's LiteralArgumentBuilder, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> {
}
