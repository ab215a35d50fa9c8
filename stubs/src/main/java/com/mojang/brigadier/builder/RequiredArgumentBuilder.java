// Stand-in for the library's RequiredArgumentBuilder, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S, T> {
}
