/*
 * Gives players on the Mars surface a refreshed Slow Falling effect as low gravity, and removes it
 * when they leave Mars or die. Slow Falling from other sources is left in place. serverTick
 * refreshes every online player on ticks divisible by 40. A static UUID set marks players whose
 * current effect was applied here, which lets clearing tell its own effect apart from another one.
 * That set is shared by ticks, event handlers and tests, and is cut back to online players on each
 * refresh.
 */
package com.pelnevio.presentation;

import com.pelnevio.world.MarsDimensions;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

public final class MarsAmbientEffects {
    public static final int REFRESH_INTERVAL_TICKS = 40;
    /**
     * The 120-tick duration outlasts the 40-tick refresh interval, so the effect never lapses
     * between refreshes.
     */
    public static final int LOW_GRAVITY_DURATION_TICKS = 120;
    public static final int LOW_GRAVITY_AMPLIFIER = 0;
    /**
     * Makes the ownership threshold 120 + 40 = 160 ticks.
     */
    private static final int EXTERNAL_SLOW_FALLING_GRACE_TICKS = REFRESH_INTERVAL_TICKS;
    private static final Set<UUID> LOW_GRAVITY_PLAYERS = new HashSet<>();

    private MarsAmbientEffects() {
    }

    public static void serverTick(MinecraftServer server) {
        if (!shouldRefresh(server.getTickCount())) {
            return;
        }

        Set<UUID> activePlayers = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            activePlayers.add(player.getUUID());
            refreshPlayer(player);
        }
        // Drops UUIDs of players who are no longer online.
        LOW_GRAVITY_PLAYERS.retainAll(activePlayers);
    }

    public static void refreshPlayer(ServerPlayer player) {
        tickPlayer(player, isMars(player.level().dimension()));
    }

    public static void forgetPlayer(ServerPlayer player) {
        LOW_GRAVITY_PLAYERS.remove(player.getUUID());
    }

    public static void tickPlayerForTest(ServerPlayer player, boolean onMars) {
        tickPlayer(player, onMars);
    }

    static boolean shouldRefresh(long gameTick) {
        return gameTick % REFRESH_INTERVAL_TICKS == 0L;
    }

    static boolean isMars(ResourceKey<Level> dimension) {
        return MarsDimensions.SURFACE.equals(dimension);
    }

    static boolean isTrackedForTest(ServerPlayer player) {
        return LOW_GRAVITY_PLAYERS.contains(player.getUUID());
    }

    static void clearTrackedPlayersForTest() {
        LOW_GRAVITY_PLAYERS.clear();
    }

    private static void tickPlayer(ServerPlayer player, boolean onMars) {
        // A dead player is treated the same as one off Mars.
        if (!onMars || !player.isAlive()) {
            clearLowGravity(player);
            return;
        }

        applyLowGravity(player);
    }

    private static void applyLowGravity(ServerPlayer player) {
        MobEffectInstance existing = player.getEffect(MobEffects.SLOW_FALLING);
        // An untracked player whose Slow Falling has more than 160 ticks left keeps it and stays
        // untracked. For example, a 480-tick potion is kept. Once a player is tracked, the effect
        // is reapplied whatever the existing one is.
        if (hasLongerExternalSlowFalling(player, existing)) {
            return;
        }

        // Jump Boost is stripped on every Mars refresh.
        player.removeEffect(MobEffects.JUMP_BOOST);
        LOW_GRAVITY_PLAYERS.add(player.getUUID());
        // The flags make the effect non-ambient, with no particles and no icon.
        player.addEffect(new MobEffectInstance(
            MobEffects.SLOW_FALLING,
            LOW_GRAVITY_DURATION_TICKS,
            LOW_GRAVITY_AMPLIFIER,
            false,
            false,
            false
        ));
    }

    private static boolean hasLongerExternalSlowFalling(ServerPlayer player, MobEffectInstance existing) {
        return existing != null
            && !LOW_GRAVITY_PLAYERS.contains(player.getUUID())
            && existing.getDuration() > LOW_GRAVITY_DURATION_TICKS + EXTERNAL_SLOW_FALLING_GRACE_TICKS;
    }

    private static void clearLowGravity(ServerPlayer player) {
        // Tracking is dropped in every case, and remove reports whether the player was tracked.
        boolean wasAppliedByMars = LOW_GRAVITY_PLAYERS.remove(player.getUUID());
        MobEffectInstance existing = player.getEffect(MobEffects.SLOW_FALLING);
        // The effect is removed only if it was tracked and still has amplifier 0 and at most 160
        // ticks left. A longer effect added later therefore survives.
        if (wasAppliedByMars && looksLikeMarsLowGravity(existing)) {
            player.removeEffect(MobEffects.SLOW_FALLING);
        }
    }

    private static boolean looksLikeMarsLowGravity(MobEffectInstance existing) {
        return existing != null
            && existing.getAmplifier() == LOW_GRAVITY_AMPLIFIER
            && existing.getDuration() <= LOW_GRAVITY_DURATION_TICKS + EXTERNAL_SLOW_FALLING_GRACE_TICKS;
    }
}
