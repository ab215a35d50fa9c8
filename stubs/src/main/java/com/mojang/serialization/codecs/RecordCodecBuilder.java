// Stand-in for the library's RecordCodecBuilder, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.serialization.codecs;

public final class RecordCodecBuilder<O, F> {
}
