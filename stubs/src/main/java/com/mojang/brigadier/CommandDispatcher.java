// Stand-in for the library's CommandDispatcher, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
