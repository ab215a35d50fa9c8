/*
 * Defines the countdown timeline in ticks remaining: steps fire at 60, 40, 20 and 1, and the
 * transfer completes at -20 or below. Each Step bundles a title, detail lines, a cue and its
 * volume and pitch. message() joins the title with only the first line for a single-line display.
 * Counting starts at initialTicksRemaining, which adds a lead period before the regular countdown.
 */
package com.pelnevio.rocket;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

final class RocketLaunchFeedback {
    static final int LAUNCH_IN_3_TICK = 60;
    static final int LAUNCH_IN_2_TICK = 40;
    static final int LAUNCH_IN_1_TICK = 20;
    static final int IGNITION_TICK = 1;
    /**
     * Example: 60 countdown ticks plus 60 lead ticks give a start value of 120, so the "3" step
     * fires 60 ticks below the start.
     */
    static final int ACCEPTANCE_LEAD_TICKS = 60;
    /**
     * Negative, so the transfer completes 21 ticks of counting after the ignition step at 1.
     */
    static final int TRANSFER_TICK = -20;

    private RocketLaunchFeedback() {
    }

    static Optional<Step> stepForTicksRemaining(int ticksRemaining) {
        // Only these exact values produce a step; every other count, including those between them,
        // returns empty.
        return switch (ticksRemaining) {
            case LAUNCH_IN_3_TICK -> Optional.of(Step.launchIn3());
            case LAUNCH_IN_2_TICK -> Optional.of(Step.launchIn2());
            case LAUNCH_IN_1_TICK -> Optional.of(Step.launchIn1());
            case IGNITION_TICK -> Optional.of(Step.ignition());
            default -> Optional.empty();
        };
    }

    static boolean shouldCompleteTransfer(int ticksRemaining) {
        // Uses <= rather than ==, so a count that jumps past -20 still completes the transfer.
        return ticksRemaining <= TRANSFER_TICK;
    }

    static int initialTicksRemaining() {
        return RocketLaunchRules.DEFAULT_COUNTDOWN_TICKS + ACCEPTANCE_LEAD_TICKS;
    }

    record Step(
            Component title,
            List<Component> lines,
            Cue cue,
            float volume,
            float pitch
    ) {
        Step {
            // The lines are stored as an unmodifiable copy, so a caller's list cannot change a
            // built step.
            lines = List.copyOf(lines);
        }

        Component message() {
            // With no lines only the title is shown; otherwise the result is "title | first line",
            // and any later lines are left out.
            if (lines.isEmpty()) {
                return title;
            }
            return Component.empty()
                    .append(title)
                    .append(Component.literal(" | "))
                    .append(lines.getFirst());
        }

        static Step launchIn3() {
            return new Step(
                    Component.translatable("message.pelnevio.rocket.countdown.3"),
                    List.of(
                            Component.translatable("message.pelnevio.rocket.countdown.door_locked"),
                            Component.translatable("message.pelnevio.rocket.countdown.manifest_sealed")
                    ),
                    Cue.LAUNCH,
                    0.70F,
                    0.85F
            );
        }

        static Step launchIn2() {
            return new Step(
                    Component.translatable("message.pelnevio.rocket.countdown.2"),
                    List.of(Component.translatable("message.pelnevio.rocket.countdown.stay_inside")),
                    Cue.INFO,
                    0.45F,
                    1.0F
            );
        }

        static Step launchIn1() {
            return new Step(
                    Component.translatable("message.pelnevio.rocket.countdown.1"),
                    List.of(Component.translatable("message.pelnevio.rocket.countdown.brace")),
                    Cue.WARNING,
                    0.45F,
                    1.2F
            );
        }

        static Step ignition() {
            return new Step(
                    Component.translatable("message.pelnevio.rocket.countdown.ignition"),
                    List.of(Component.translatable("message.pelnevio.rocket.countdown.transferring")),
                    Cue.LAUNCH,
                    0.8F,
                    0.55F
            );
        }
    }

    enum Cue {
        INFO,
        WARNING,
        LAUNCH
    }
}
