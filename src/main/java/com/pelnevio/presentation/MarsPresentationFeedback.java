/*
 * Turns game events into server-side sound and particle cues. Events at a block play a sound at
 * that block through the level, which nearby players hear, and spawn a particle burst around it.
 * Player cues instead send a sound packet to that one player's connection. Every public method
 * routes its sound through one of the two private cue overloads. The StatusCue presets reuse the
 * sounds and base volume and pitch of the player* methods. The class holds no state, so calls can
 * come in any order.
 */
package com.pelnevio.presentation;

import com.pelnevio.life.EvaOxygenStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class MarsPresentationFeedback {
    private MarsPresentationFeedback() {
    }

    /**
     * Centers the spark burst on the block with +0.5 on X and Z and raises it 2 blocks.
     * sendParticles takes the count 18, then the X, Y and Z spread, then a speed of 0.035.
     */
    public static void rocketDeployed(ServerLevel level, BlockPos origin) {
        cue(level, origin, SoundEvents.BEACON_POWER_SELECT, 0.85F, 0.85F);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                origin.getX() + 0.5D,
                origin.getY() + 2.0D,
                origin.getZ() + 0.5D,
                18,
                1.0D,
                1.2D,
                1.0D,
                0.035D);
    }

    public static void rocketCountdownStarted(ServerLevel level, BlockPos corePos) {
        cue(level, corePos, SoundEvents.FIREWORK_ROCKET_SHOOT, 0.7F, 0.65F);
        level.sendParticles(ParticleTypes.SMOKE,
                corePos.getX() + 0.5D,
                corePos.getY() + 1.0D,
                corePos.getZ() + 0.5D,
                12,
                0.45D,
                0.55D,
                0.45D,
                0.020D);
    }

    public static void rocketDeparted(ServerLevel level, BlockPos corePos) {
        // GENERIC_EXPLODE is a holder here, so value() unwraps the SoundEvent that cue expects.
        // This is the largest burst in the class: 48 poof particles with a spread of more than one
        // block on each axis.
        cue(level, corePos, SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 1.05F);
        level.sendParticles(ParticleTypes.POOF,
                corePos.getX() + 0.5D,
                corePos.getY() + 1.0D,
                corePos.getZ() + 0.5D,
                48,
                1.15D,
                1.35D,
                1.15D,
                0.08D);
    }

    /**
     * playerInfo plays exactly what playStatusCue(player, INFO, 1.0F, 1.0F) plays, and
     * playerSuccess and playerWarning match SUCCESS and WARNING in the same way.
     */
    public static void playerInfo(ServerPlayer player) {
        cue(player, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.35F, 1.45F);
    }

    public static void playerSuccess(ServerPlayer player) {
        cue(player, SoundEvents.BEACON_POWER_SELECT, 0.55F, 1.25F);
    }

    public static void playerWarning(ServerPlayer player) {
        cue(player, SoundEvents.BEACON_DEACTIVATE, 0.45F, 1.35F);
    }

    /**
     * Volume is fixed at 0.45 and only the pitch comes from the caller, so playerMachine(p, x)
     * sounds the same as playStatusCue(p, MACHINE, 1.0F, x).
     */
    public static void playerMachine(ServerPlayer player, float pitch) {
        cue(player, SoundEvents.COPPER_BULB_TURN_ON, 0.45F, pitch);
    }

    /**
     * Volume and pitch pass straight through, unlike the LAUNCH preset, which scales from a base
     * volume of 0.7.
     */
    public static void playerLaunch(ServerPlayer player, float volume, float pitch) {
        cue(player, SoundEvents.FIREWORK_ROCKET_SHOOT, volume, pitch);
    }

    public static void playerLanding(ServerPlayer player, float pitch) {
        cue(player, SoundEvents.FIREWORK_ROCKET_BLAST, 0.45F, pitch);
    }

    /**
     * Shows the message in the player's overlay, then plays the cue at its preset volume and
     * pitch, since both scale factors are 1.0.
     */
    public static void status(ServerPlayer player, Component message, StatusCue cue) {
        player.sendOverlayMessage(message);
        playStatusCue(player, cue, 1.0F, 1.0F);
    }

    /**
     * Multiplies each preset's base volume and pitch by the caller's factors. For example, WARNING
     * with volume 0.5 and pitch 1.0 plays at 0.225 volume and 1.35 pitch. The switch has no
     * default, so a null cue throws NullPointerException and a constant without a case plays
     * nothing.
     */
    public static void playStatusCue(ServerPlayer player, StatusCue cue, float volume, float pitch) {
        switch (cue) {
            case INFO -> cue(player, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.35F * volume, 1.45F * pitch);
            case SUCCESS -> cue(player, SoundEvents.BEACON_POWER_SELECT, 0.55F * volume, 1.25F * pitch);
            case WARNING -> cue(player, SoundEvents.BEACON_DEACTIVATE, 0.45F * volume, 1.35F * pitch);
            case MACHINE -> cue(player, SoundEvents.COPPER_BULB_TURN_ON, 0.45F * volume, 1.0F * pitch);
            case LAUNCH -> cue(player, SoundEvents.FIREWORK_ROCKET_SHOOT, 0.7F * volume, 1.0F * pitch);
            case LANDING -> cue(player, SoundEvents.FIREWORK_ROCKET_BLAST, 0.45F * volume, 1.0F * pitch);
        }
    }

    /**
     * The landing smoke starts half a block up at the block's center and spreads wider sideways
     * (1.4) than upward (0.65).
     */
    public static void rocketArrived(ServerLevel level, BlockPos corePos) {
        cue(level, corePos, SoundEvents.FIREWORK_ROCKET_BLAST, 1.0F, 0.75F);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                corePos.getX() + 0.5D,
                corePos.getY() + 0.5D,
                corePos.getZ() + 0.5D,
                32,
                1.4D,
                0.65D,
                1.4D,
                0.035D);
    }

    public static void waterProcessed(ServerLevel level, BlockPos pos) {
        cue(level, pos, SoundEvents.COPPER_BULB_TURN_ON, 0.5F, 1.2F);
        level.sendParticles(ParticleTypes.SPLASH,
                pos.getX() + 0.5D,
                pos.getY() + 0.9D,
                pos.getZ() + 0.5D,
                8,
                0.25D,
                0.20D,
                0.25D,
                0.020D);
    }

    public static void greenhousePlanted(ServerLevel level, BlockPos pos) {
        cue(level, pos, SoundEvents.CROP_PLANTED, 0.65F, 0.95F);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                pos.getX() + 0.5D,
                pos.getY() + 0.85D,
                pos.getZ() + 0.5D,
                6,
                0.25D,
                0.20D,
                0.25D,
                0.010D);
    }

    public static void greenhouseHarvested(ServerLevel level, BlockPos pos) {
        cue(level, pos, SoundEvents.ITEM_PICKUP, 0.55F, 1.05F);
        level.sendParticles(ParticleTypes.COMPOSTER,
                pos.getX() + 0.5D,
                pos.getY() + 0.85D,
                pos.getZ() + 0.5D,
                10,
                0.25D,
                0.20D,
                0.25D,
                0.010D);
    }

    public static void routeBeaconPlaced(ServerLevel level, BlockPos pos) {
        cue(level, pos, SoundEvents.BEACON_ACTIVATE, 0.65F, 1.35F);
        level.sendParticles(ParticleTypes.END_ROD,
                pos.getX() + 0.5D,
                pos.getY() + 1.1D,
                pos.getZ() + 0.5D,
                14,
                0.20D,
                0.45D,
                0.20D,
                0.020D);
    }

    /**
     * The sound plays at the player's block position for everyone near it. The ash spawns at the
     * player's exact coordinates one block up, not at a block center.
     */
    public static void hazardWarning(ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos pos = player.blockPosition();
        cue(level, pos, SoundEvents.BEACON_DEACTIVATE, 0.45F, 1.55F);
        level.sendParticles(ParticleTypes.ASH,
                player.getX(),
                player.getY() + 1.0D,
                player.getZ(),
                10,
                0.45D,
                0.35D,
                0.45D,
                0.015D);
    }

    /**
     * When covered is true, only a quiet chime plays and the oxygen status is ignored. Otherwise
     * only CRITICAL and EMPTY make a sound, EMPTY at the lower pitch 0.80 and CRITICAL at 1.10,
     * and every other status stays silent.
     */
    public static void evaFeedback(ServerPlayer player, EvaOxygenStatus status, boolean covered) {
        ServerLevel level = player.level();
        BlockPos pos = player.blockPosition();
        if (covered) {
            cue(level, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.25F, 1.65F);
            return;
        }
        if (status == EvaOxygenStatus.CRITICAL || status == EvaOxygenStatus.EMPTY) {
            cue(level, pos, SoundEvents.BEACON_DEACTIVATE, 0.35F, status == EvaOxygenStatus.EMPTY ? 0.80F : 1.10F);
        }
    }

    /**
     * The null player argument leaves no listener out, so every nearby player hears this
     * BLOCKS-category sound, including one who caused the event.
     */
    private static void cue(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        level.playSound(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
    }

    /**
     * Sends the packet to this player only, in the PLAYERS category, with the sound attached to
     * the player entity. The seed comes from the level's random source.
     */
    private static void cue(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        player.connection.send(new ClientboundSoundEntityPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                SoundSource.PLAYERS,
                player,
                volume,
                pitch,
                player.level().getRandom().nextLong()));
    }

    /**
     * Names the six presets that playStatusCue maps to a sound and a base volume and pitch.
     */
    public enum StatusCue {
        INFO,
        SUCCESS,
        WARNING,
        MACHINE,
        LAUNCH,
        LANDING
    }
}
