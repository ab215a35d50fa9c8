// Stand-in for the library's LogUtils, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.logging;

public class LogUtils {
}
