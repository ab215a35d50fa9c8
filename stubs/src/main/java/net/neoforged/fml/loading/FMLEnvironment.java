// Stand-in for NeoForge's FMLEnvironment, not the real one: holds the side the launcher chose.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    private static volatile Dist dist = Dist.DEDICATED_SERVER;

    public static Dist getDist() {
        return dist;
    }

    /** Set by the launcher before the mod is constructed (CLIENT with --client). */
    public static void setDist(Dist side) {
        dist = side;
    }
}
