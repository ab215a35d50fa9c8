// Stand-in for the library's Axis, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.math;

public class Axis {
}
