// Stand-in for the library's PoseStack, not the real one: only what Pelnevio calls, with plain behaviour.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
