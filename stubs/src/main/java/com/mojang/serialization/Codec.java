// Stand-in for the library's Codec, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.serialization;

public interface Codec<A> {
}
