/*
 * Holds the saved state of a meteor event as an immutable record. Its codec treats every field as
 * optional, so partial or empty saved data decodes to defaults. The compact constructor normalizes
 * values on every construction, decoding included: negative counters become zero, the warning
 * counter is held between 0 and WARNING_TICKS, the result text is capped at 160 characters and the
 * completed-site list keeps only its newest entries. initial() builds the all-default state.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public record MeteorState(
        int version,
        MeteorPhase phase,
        long eventId,
        Optional<Long> nextEligibleDay,
        long nextRetryTick,
        long attemptSequence,
        Optional<MeteorSite> activeSite,
        int warningElapsedTicks,
        String lastCandidateResult,
        List<MeteorSite> completedSites) {
    public static final int CURRENT_VERSION = 1;
    public static final int WARNING_TICKS = 100;
    public static final int COMPLETED_SITE_LIMIT = 24;
    /**
     * Each default here matches the value initial() uses, so a missing key and a fresh state read
     * the same. next_eligible_day and active_site are left out of the output when empty.
     */
    public static final Codec<MeteorState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("version", CURRENT_VERSION).forGetter(MeteorState::version),
            MeteorPhase.CODEC.optionalFieldOf("phase", MeteorPhase.IDLE).forGetter(MeteorState::phase),
            Codec.LONG.optionalFieldOf("event_id", 0L).forGetter(MeteorState::eventId),
            Codec.LONG.optionalFieldOf("next_eligible_day").forGetter(MeteorState::nextEligibleDay),
            Codec.LONG.optionalFieldOf("next_retry_tick", 0L).forGetter(MeteorState::nextRetryTick),
            Codec.LONG.optionalFieldOf("attempt_sequence", 0L).forGetter(MeteorState::attemptSequence),
            MeteorSite.CODEC.optionalFieldOf("active_site").forGetter(MeteorState::activeSite),
            Codec.INT.optionalFieldOf("warning_elapsed_ticks", 0).forGetter(MeteorState::warningElapsedTicks),
            Codec.STRING.optionalFieldOf("last_candidate_result", "not attempted").forGetter(MeteorState::lastCandidateResult),
            MeteorSite.CODEC.listOf().optionalFieldOf("completed_sites", List.of()).forGetter(MeteorState::completedSites)
    ).apply(instance, MeteorState::new));

    public MeteorState {
        // Any stored version is discarded: every instance, whether decoded or new, reports
        // CURRENT_VERSION, so writing a state back always records that value.
        version = CURRENT_VERSION;
        phase = Objects.requireNonNullElse(phase, MeteorPhase.IDLE);
        eventId = Math.max(0L, eventId);
        nextEligibleDay = Objects.requireNonNull(nextEligibleDay, "nextEligibleDay").map(day -> Math.max(0L, day));
        nextRetryTick = Math.max(0L, nextRetryTick);
        attemptSequence = Math.max(0L, attemptSequence);
        activeSite = Objects.requireNonNull(activeSite, "activeSite");
        // For example, 150 becomes 100 and -5 becomes 0.
        warningElapsedTicks = Math.clamp(warningElapsedTicks, 0, WARNING_TICKS);
        lastCandidateResult = Objects.requireNonNullElse(lastCandidateResult, "not attempted");
        if (lastCandidateResult.length() > 160) {
            lastCandidateResult = lastCandidateResult.substring(0, 160);
        }
        // List.copyOf rejects null entries and detaches the list from the caller's.
        List<MeteorSite> sanitizedSites = List.copyOf(Objects.requireNonNull(completedSites, "completedSites"));
        // Above the limit the leading entries are dropped and the tail is kept, so 30 sites keep
        // indices 6 to 29.
        completedSites = sanitizedSites.size() <= COMPLETED_SITE_LIMIT
                ? sanitizedSites
                : sanitizedSites.subList(sanitizedSites.size() - COMPLETED_SITE_LIMIT, sanitizedSites.size());

        // A WARNING or ACTIVE phase with no site falls back to IDLE rather than throwing, so a
        // save missing active_site still loads.
        if ((phase == MeteorPhase.WARNING || phase == MeteorPhase.ACTIVE) && activeSite.isEmpty()) {
            phase = MeteorPhase.IDLE;
        }
    }

    public static MeteorState initial() {
        return new MeteorState(
                CURRENT_VERSION,
                MeteorPhase.IDLE,
                0L,
                Optional.empty(),
                0L,
                0L,
                Optional.empty(),
                0,
                "not attempted",
                List.of());
    }
}
