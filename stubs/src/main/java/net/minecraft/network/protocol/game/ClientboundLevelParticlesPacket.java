// Stand-in for the game's ClientboundLevelParticlesPacket, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

/** Spawns count particles around a point, spread by the x/y/z distances, for the receiving client. */
public class ClientboundLevelParticlesPacket implements Packet<ClientGamePacketListener> {
    private final ParticleOptions particle;
    private final boolean alwaysShow;
    private final double x;
    private final double y;
    private final double z;
    private final float xDist;
    private final int count;

    /**
     * overrideLimiter, yDist, zDist and maxSpeed are dropped here; the game's packet keeps all of
     * them.
     */
    public ClientboundLevelParticlesPacket(ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow,
            double x, double y, double z, float xDist, float yDist, float zDist, float maxSpeed, int count) {
        this.particle = particle;
        this.alwaysShow = alwaysShow;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xDist = xDist;
        this.count = count;
    }

    public ParticleOptions getParticle() {
        return particle;
    }

    public boolean alwaysShow() {
        return alwaysShow;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getXDist() {
        return xDist;
    }

    public int getCount() {
        return count;
    }
}
