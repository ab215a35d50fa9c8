// Stand-in for the library's JsonOps, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.serialization;

public class JsonOps {
}
