// Stand-in for the game's ClientLevel, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/** The client's copy of a level; particles are kept in a list instead of being drawn. */
public class ClientLevel extends Level {
    private final List<Particle> particles = new ArrayList<>();
    private long gameTime;
    private long dayTime;

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, true);
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
        particles.add(new Particle(options, x, y, z, xSpeed, ySpeed, zSpeed));
    }

    /** The client's copy of the game time, kept in step with the server's level by the host. */
    @Override
    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** The client's copy of the time of day (its dimension's clock), kept in step with the server by the host. */
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public List<Particle> particles() {
        return particles;
    }

    /**
     * How far the sky is darkened, from 0 (day) to 11 (night), on the 24000-tick day that starts at
     * sunrise: none from early morning to late afternoon, rising around dusk and falling at dawn.
     */
    public int getSkyDarken() {
        double dayFraction = (dayTime % 24000L) / 24000.0 - 0.25;
        double brightness = Math.cos(dayFraction * Math.PI * 2.0) * 2.0 + 0.5;
        return (int) ((1.0 - Math.max(0.0, Math.min(1.0, brightness))) * 11.0);
    }

    public record Particle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
    }
}
