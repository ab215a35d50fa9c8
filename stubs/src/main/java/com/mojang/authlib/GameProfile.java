// Stand-in for the library's GameProfile, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.authlib;

public class GameProfile {
}
