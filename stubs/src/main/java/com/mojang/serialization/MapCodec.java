// Stand-in for the library's MapCodec, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
