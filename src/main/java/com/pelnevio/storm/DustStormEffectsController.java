/*
 * Applies the player-facing effects of an active dust storm: client fog toggles, a slowness
 * penalty, HUD overlay messages with sound cues, ambient dust particles and beacon strobes.
 * serverTick runs each server tick: it syncs fog for every online player and prunes the two static
 * tracking collections to those players. Then, only while the Mars surface storm is active, it
 * emits particles every 40 ticks and beacon strobes every 80 ticks. applyMovementPenalty and
 * sendHud take an EvaOxygenRules tick result and are driven from outside this class. Fog and the
 * HUD warning or clearing message are sent only when a player's tracked state changes; the HUD
 * text is also refreshed on a fixed interval.
 */
package com.pelnevio.storm;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.life.EvaOxygenRules;
import com.pelnevio.life.EvaOxygenStatus;
import com.pelnevio.life.LifeSupportContext;
import com.pelnevio.network.DustStormFogPayload;
import com.pelnevio.poi.MarsRouteBeaconTracker;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.pelnevio.state.RouteBeaconRecord;
import com.pelnevio.world.MarsDimensions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

public final class DustStormEffectsController {
    public static final double EVA_DRAIN_MULTIPLIER = 1.6D;
    public static final int SLOWNESS_DURATION_TICKS = 80;
    /**
     * Amplifier 0 is Slowness I.
     */
    public static final int SLOWNESS_AMPLIFIER = 0;
    public static final int PLAYER_PARTICLE_INTERVAL_TICKS = 40;
    public static final int PLAYER_PARTICLE_RADIUS = 5;
    public static final int BEACON_STROBE_INTERVAL_TICKS = 80;
    public static final int BEACON_STROBE_RADIUS = 96;
    public static final float BEACON_STROBE_VOLUME = 0.45F;
    public static final float BEACON_STROBE_PITCH = 1.8F;

    /**
     * Falling-dust particle taken from red sand's default block state, used by both the ambient
     * dust and the beacon strobes.
     */
    private static final ParticleOptions RED_SAND_DUST = new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.RED_SAND.defaultBlockState());
    /**
     * Players who have been shown the storm HUD; only key presence matters, and the stored value
     * is always true.
     */
    private static final Map<UUID, Boolean> HUD_ACTIVE_PLAYERS = new HashMap<>();
    /**
     * Players whose client was last told that fog is on.
     */
    private static final Set<UUID> FOG_ACTIVE_PLAYERS = new HashSet<>();

    private DustStormEffectsController() {
    }

    public static void serverTick(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        int serverTick = server.getTickCount();
        Set<UUID> onlinePlayers = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            onlinePlayers.add(player.getUUID());
            // Fog is synced before the storm check below, so players still get the fog-off packet
            // when the storm ends, when they leave Mars or when the Mars level is not loaded.
            syncFog(player, true);
        }
        // Pruning offline players means a player who rejoins during a storm is treated as new:
        // fog-on is sent again and the HUD warning cue plays again.
        HUD_ACTIVE_PLAYERS.keySet().retainAll(onlinePlayers);
        FOG_ACTIVE_PLAYERS.retainAll(onlinePlayers);

        ServerLevel mars = server.getLevel(MarsDimensions.SURFACE);
        if (mars == null || !DustStormController.isActive(mars)) {
            return;
        }

        // isStormPlayer rechecks each player, so only living players on the Mars surface are kept.
        List<ServerPlayer> stormPlayers = server.getPlayerList().getPlayers().stream()
            .filter(player -> isStormPlayer(player, true))
            .toList();
        if (stormPlayers.isEmpty()) {
            return;
        }

        // Example: at tick 160 both intervals match, so particles and strobes go out together; at
        // tick 120 only particles go out.
        if (serverTick % PLAYER_PARTICLE_INTERVAL_TICKS == 0) {
            stormPlayers.forEach(DustStormEffectsController::emitPlayerParticles);
        }
        if (serverTick % BEACON_STROBE_INTERVAL_TICKS == 0) {
            emitBeaconStrobes(mars, stormPlayers, true);
        }
    }

    public static void applyMovementPenalty(ServerPlayer player, EvaOxygenRules.TickResult result) {
        applyMovementPenalty(player, result, true);
    }

    public static void applyMovementPenaltyForTest(
        ServerPlayer player,
        EvaOxygenRules.TickResult result,
        boolean requireMarsDimension
    ) {
        applyMovementPenalty(player, result, requireMarsDimension);
    }

    private static void applyMovementPenalty(
        ServerPlayer player,
        EvaOxygenRules.TickResult result,
        boolean requireMarsDimension
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(result, "result");
        // No penalty when the player is covered or when oxygen status is CRITICAL or EMPTY.
        if (!isStormPlayer(player, requireMarsDimension)
            || result.covered()
            || result.status() == EvaOxygenStatus.CRITICAL
            || result.status() == EvaOxygenStatus.EMPTY) {
            return;
        }

        // Flags are ambient false, particles hidden and icon shown; each application lasts 80
        // ticks, 4 seconds at 20 ticks per second.
        player.addEffect(new MobEffectInstance(
            MobEffects.SLOWNESS,
            SLOWNESS_DURATION_TICKS,
            SLOWNESS_AMPLIFIER,
            false,
            false,
            true
        ));
    }

    public static boolean sendHud(
        ServerPlayer player,
        EvaOxygenRules.TickResult result,
        LifeSupportContext context,
        long gameTick
    ) {
        return sendHud(player, result, context, gameTick, true);
    }

    public static boolean sendHudForTest(
        ServerPlayer player,
        EvaOxygenRules.TickResult result,
        LifeSupportContext context,
        long gameTick,
        boolean requireMarsDimension
    ) {
        return sendHud(player, result, context, gameTick, requireMarsDimension);
    }

    private static boolean sendHud(
        ServerPlayer player,
        EvaOxygenRules.TickResult result,
        LifeSupportContext context,
        long gameTick,
        boolean requireMarsDimension
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(result, "result");
        Objects.requireNonNull(context, "context");
        // Leaving Mars drops tracking silently, with no clearing message or cue.
        if (!result.onMars()) {
            HUD_ACTIVE_PLAYERS.remove(player.getUUID());
            return false;
        }

        boolean stormActive = isStormPlayer(player, requireMarsDimension);
        UUID playerId = player.getUUID();
        if (!stormActive) {
            // The clearing message and success cue are sent once, and only if this player had the
            // storm HUD.
            if (HUD_ACTIVE_PLAYERS.remove(playerId) != null) {
                player.sendOverlayMessage(Component.literal(DustStormNavigation.CLEARING_MESSAGE));
                MarsPresentationFeedback.playStatusCue(player, MarsPresentationFeedback.StatusCue.SUCCESS, 0.45F, 1.15F);
                return true;
            }
            return false;
        }

        // put returns null only when the player was untracked, which marks the first storm HUD
        // since tracking was last cleared.
        boolean firstStormHud = HUD_ACTIVE_PLAYERS.put(playerId, true) == null;
        if (firstStormHud) {
            MarsPresentationFeedback.playStatusCue(player, MarsPresentationFeedback.StatusCue.WARNING, 0.7F, 0.7F);
        }
        // After the first message, the overlay is refreshed when gameTick is a multiple of 40,
        // such as 40, 80 or 120.
        if (firstStormHud || gameTick % PLAYER_PARTICLE_INTERVAL_TICKS == 0L) {
            player.sendOverlayMessage(DustStormNavigation.hudMessage(player, context, requireMarsDimension));
        }
        // Returns true while the storm HUD is in effect, even on ticks that send nothing.
        return true;
    }

    static boolean isStormPlayer(ServerPlayer player) {
        return isStormPlayer(player, true);
    }

    /**
     * With requireMarsDimension false, a living player in any level counts if that level's clock
     * puts it inside a storm window.
     */
    private static boolean isStormPlayer(ServerPlayer player, boolean requireMarsDimension) {
        return player.isAlive()
            && (!requireMarsDimension || player.level().dimension().equals(MarsDimensions.SURFACE))
            && DustStormController.isActive(player.level(), requireMarsDimension);
    }

    public static void clearTrackedPlayersForTest() {
        HUD_ACTIVE_PLAYERS.clear();
        FOG_ACTIVE_PLAYERS.clear();
    }

    public static void emitPlayerParticlesForTest(ServerPlayer player) {
        emitPlayerParticles(player);
    }

    public static void emitBeaconStrobesForTest(ServerLevel level, List<ServerPlayer> stormPlayers) {
        emitBeaconStrobes(level, stormPlayers, false);
    }

    public static void syncFogForTest(ServerPlayer player, boolean requireMarsDimension) {
        syncFog(player, requireMarsDimension);
    }

    private static void syncFog(ServerPlayer player, boolean requireMarsDimension) {
        boolean active = isStormPlayer(player, requireMarsDimension);
        UUID playerId = player.getUUID();
        if (active) {
            // Set.add and remove return true only on a change, so each fog packet goes out once
            // per transition rather than every tick.
            if (FOG_ACTIVE_PLAYERS.add(playerId)) {
                PacketDistributor.sendToPlayer(player, new DustStormFogPayload(true));
            }
            return;
        }

        if (FOG_ACTIVE_PLAYERS.remove(playerId)) {
            PacketDistributor.sendToPlayer(player, new DustStormFogPayload(false));
        }
    }

    private static void emitPlayerParticles(ServerPlayer player) {
        ServerLevel level = player.level();
        // sendParticles goes to players in the level near the point, so others close by also see
        // this player's dust; it is spread 5 blocks horizontally around a point 2 blocks above the
        // feet.
        level.sendParticles(
            RED_SAND_DUST,
            player.getX(),
            player.getY() + 2.0D,
            player.getZ(),
            2,
            PLAYER_PARTICLE_RADIUS,
            1.6D,
            PLAYER_PARTICLE_RADIUS,
            0.02D
        );
        level.sendParticles(
            ParticleTypes.SMOKE,
            player.getX(),
            player.getY() + 1.8D,
            player.getZ(),
            1,
            PLAYER_PARTICLE_RADIUS,
            1.2D,
            PLAYER_PARTICLE_RADIUS,
            0.02D
        );
    }

    private static void emitBeaconStrobes(ServerLevel level, List<ServerPlayer> stormPlayers, boolean requireMarsDimension) {
        // Beacons near the storm players are discovered first, so they can be in the list read
        // next.
        MarsRouteBeaconTracker.discoverBeaconsNearPlayers(stormPlayers, requireMarsDimension);
        for (RouteBeaconRecord beacon : MarsRouteBeaconTracker.beacons(level)) {
            // A player within range of several beacons gets a strobe from each one.
            for (ServerPlayer player : nearbyStormPlayers(beacon.position(), stormPlayers)) {
                emitBeaconStrobe(level, beacon.position(), player);
            }
        }
    }

    private static List<ServerPlayer> nearbyStormPlayers(BlockPos beacon, List<ServerPlayer> stormPlayers) {
        // 96 squared is 9216, computed as a long so the comparison uses long arithmetic.
        long radiusSquared = (long) BEACON_STROBE_RADIUS * BEACON_STROBE_RADIUS;
        return stormPlayers.stream()
            .filter(player -> distanceSquared(beacon, player.blockPosition()) <= radiusSquared)
            .toList();
    }

    private static void emitBeaconStrobe(ServerLevel level, BlockPos beacon, ServerPlayer player) {
        // A tracked position is skipped when its chunk is not loaded or the block there is no
        // longer a route beacon; the loaded check runs first so getBlockState is only read in
        // loaded chunks.
        if (!level.hasChunkAt(beacon) || !level.getBlockState(beacon).is(PelnevioStaticBlocks.ROUTE_BEACON.get())) {
            return;
        }

        // Particles start at the centre of the block's top face, and the sound sits 0.2 higher.
        double x = beacon.getX() + 0.5D;
        double y = beacon.getY() + 1.0D;
        double z = beacon.getZ() + 0.5D;
        // Sent on this player's connection only, unlike sendParticles, so each nearby storm player
        // gets exactly one copy per beacon.
        player.connection.send(new ClientboundLevelParticlesPacket(
            ParticleTypes.ELECTRIC_SPARK,
            false,
            false,
            x,
            y,
            z,
            0.2F,
            0.45F,
            0.2F,
            0.02F,
            8
        ));
        player.connection.send(new ClientboundLevelParticlesPacket(
            RED_SAND_DUST,
            false,
            false,
            x,
            y,
            z,
            0.2F,
            0.45F,
            0.2F,
            0.02F,
            4
        ));
        player.connection.send(new ClientboundSoundPacket(
            SoundEvents.NOTE_BLOCK_PLING,
            SoundSource.BLOCKS,
            x,
            beacon.getY() + 1.2D,
            z,
            BEACON_STROBE_VOLUME,
            BEACON_STROBE_PITCH,
            level.getRandom().nextLong()
        ));
    }

    private static long distanceSquared(BlockPos first, BlockPos second) {
        // Long subtraction keeps differences between distant coordinates from overflowing int
        // before squaring.
        long dx = (long) first.getX() - second.getX();
        long dy = (long) first.getY() - second.getY();
        long dz = (long) first.getZ() - second.getZ();
        return dx * dx + dy * dy + dz * dz;
    }
}
