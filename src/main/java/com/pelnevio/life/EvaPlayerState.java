/*
 * Holds one player's remaining suit oxygen in ticks, always kept within 0..18000. The codec and
 * the constructor both reject out-of-range values, while withRemainingTicks clamps instead, so
 * that game logic can subtract freely.
 */
package com.pelnevio.life;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/** 可由 Codec 持久化的单个玩家宇航服氧气等级。 */
public record EvaPlayerState(UUID playerId, int remainingTicks) {
	public static final Codec<EvaPlayerState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		UUIDUtil.STRING_CODEC.fieldOf("player_id").forGetter(EvaPlayerState::playerId),
		Codec.intRange(0, EvaOxygenConstants.MAX_TICKS)
			.fieldOf("remaining_ticks")
			.forGetter(EvaPlayerState::remainingTicks)
	).apply(instance, EvaPlayerState::new));

	public EvaPlayerState {
		if (playerId == null) {
			throw new IllegalArgumentException("EVA player id cannot be null");
		}
		if (remainingTicks < 0 || remainingTicks > EvaOxygenConstants.MAX_TICKS) {
			throw new IllegalArgumentException("EVA remaining ticks out of range: " + remainingTicks);
		}
	}

	public static EvaPlayerState full(UUID playerId) {
		return new EvaPlayerState(playerId, EvaOxygenConstants.MAX_TICKS);
	}

	/**
	 * Example: -20 becomes 0 and 20000 becomes 18000, so this method never throws for a range
	 * error.
	 */
	public EvaPlayerState withRemainingTicks(int remainingTicks) {
		return new EvaPlayerState(playerId, Math.max(0, Math.min(remainingTicks, EvaOxygenConstants.MAX_TICKS)));
	}

	public EvaOxygenStatus status() {
		return EvaOxygenStatus.fromRemainingTicks(remainingTicks);
	}

	/** 向下取整到整秒的剩余秒数。 */
	public int remainingSeconds() {
		// Example: 39 ticks gives 1 second.
		return remainingTicks / EvaOxygenConstants.TICKS_PER_SECOND;
	}
}
