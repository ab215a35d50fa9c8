/*
 * Decides, on each oxygen tick result, which life-support message to show a player, if any, and
 * what feedback state to carry into the next call. select takes the tick result, the State from
 * the previous Decision and the current game tick. The returned nextState must be passed back as
 * previous on the next call. Off Mars nothing is shown. When covered, coverage is announced on
 * entering it or on a refill. When uncovered, the oxygen status is reported when coverage is lost,
 * the status changes or a reminder falls due. Each Message holds a translation key and an optional
 * preformatted argument.
 */
package com.pelnevio.life;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.chat.Component;

final class LifeSupportFeedback {
    /**
     * Game ticks between repeated uncovered reports while nothing else changes: 300 ticks is 15
     * seconds at the standard 20 ticks per second.
     */
    static final int UNCOVERED_REMINDER_TICKS = 300;

    static final String KEY_COVERED = "message.pelnevio.life.covered";
    static final String KEY_COVERED_DETAIL = "message.pelnevio.life.covered_detail";
    static final String KEY_REFILLED = "message.pelnevio.life.refilled";
    static final String KEY_REFILLED_DETAIL = "message.pelnevio.life.refilled_detail";
    static final String KEY_RESERVE = "message.pelnevio.life.reserve";
    static final String KEY_WARNING = "message.pelnevio.life.warning";
    static final String KEY_CRITICAL = "message.pelnevio.life.critical";
    static final String KEY_EMPTY = "message.pelnevio.life.empty";

    private LifeSupportFeedback() {
    }

    /**
     * Off Mars and while covered, the stored reminder tick is set to gameTick. Uncovered, it is
     * carried over and is pushed 300 ticks ahead only when a message is emitted. Example:
     * uncovered at tick 1000 with a stored reminder of 1200 and an unchanged status gives no
     * message and keeps 1200; at tick 1200 a message is sent and the reminder becomes 1500.
     */
    static Decision select(
            EvaOxygenRules.TickResult result,
            Optional<State> previous,
            long gameTick
    ) {
        Objects.requireNonNull(result, "result");
        Objects.requireNonNull(previous, "previous");
        if (!result.onMars()) {
            return new Decision(Optional.empty(), new State(false, false, result.status(), gameTick));
        }

        if (result.covered()) {
            Optional<Message> message = coveredMessage(result, previous);
            return new Decision(message, new State(true, true, result.status(), gameTick));
        }

        Optional<Message> message = uncoveredMessage(result, previous, gameTick);
        // With no previous state the reminder defaults to now, though uncoveredMessage already
        // reports in that case, which moves it ahead.
        long nextReminderTick = previous.map(State::nextUncoveredReminderTick).orElse(gameTick);
        if (message.isPresent()) {
            nextReminderTick = gameTick + UNCOVERED_REMINDER_TICKS;
        }
        return new Decision(message, new State(true, false, result.status(), nextReminderTick));
    }

    /**
     * Negative input is clamped, so -3 gives "0:00", and 125 gives "2:05" with the seconds
     * zero-padded to two digits.
     */
    static String formatRemainingTime(int remainingSeconds) {
        int clampedSeconds = Math.max(0, remainingSeconds);
        int minutes = clampedSeconds / 60;
        int seconds = clampedSeconds % 60;
        return "%d:%02d".formatted(minutes, seconds);
    }

    /**
     * A refill is reported on every refilled tick, even while already covered. Otherwise a message
     * is sent only on the first covered tick after being uncovered, off Mars or without state. The
     * detail variant is used when coverage detail exists.
     */
    private static Optional<Message> coveredMessage(
            EvaOxygenRules.TickResult result,
            Optional<State> previous
    ) {
        if (result.refilled()) {
            return result.coverageDetail()
                    .map(detail -> Message.withArgument(KEY_REFILLED_DETAIL, describeCoverage(detail)))
                    .or(() -> Optional.of(Message.withoutArgument(KEY_REFILLED)));
        }

        // Staying silent needs a previous state that was itself covered.
        if (previous.isPresent() && previous.get().covered()) {
            return Optional.empty();
        }

        return result.coverageDetail()
                .map(detail -> Message.withArgument(KEY_COVERED_DETAIL, describeCoverage(detail)))
                .or(() -> Optional.of(Message.withoutArgument(KEY_COVERED)));
    }

    /**
     * Builds a plain English description. Example: HABITAT_CORE at distance 7 of radius 12, solar
     * powered, not battery, oxygen extended gives "Habitat Core 7/12 blocks, solar powered, using
     * water". The solar and battery suffixes are dropped for an OXYGEN_GENERATOR source, and the
     * suffix order is fixed as solar, battery, water.
     */
    private static String describeCoverage(LifeSupportContext.CoverageDetail detail) {
        String source = switch (detail.source()) {
            case ROCKET -> "rocket cabin";
            case HABITAT_CORE -> "Habitat Core";
            case POWERED_HABITAT_CORE -> "powered Habitat Core";
            case OXYGEN_GENERATOR -> "Oxygen Generator extension";
            case NONE -> "uncovered";
        };
        String waterUse = detail.oxygenExtended() ? ", using water" : "";
        String solar = detail.poweredBySolar() && detail.source() != LifeSupportCoverage.CoverageSource.OXYGEN_GENERATOR
                ? ", solar powered"
                : "";
        String battery = detail.poweredByBattery()
                && detail.source() != LifeSupportCoverage.CoverageSource.OXYGEN_GENERATOR
                ? ", battery powered"
                : "";
        return "%s %d/%d blocks%s%s%s".formatted(
                source,
                detail.distanceBlocks(),
                detail.radius(),
                solar,
                battery,
                waterUse
        );
    }

    /**
     * Reports when coverage was just lost (no previous state, previous off Mars, or previous
     * covered), when the status differs from the last one, or when the reminder tick has been
     * reached. SAFE, WARNING and CRITICAL carry the remaining time as "m:ss", and EMPTY has no
     * argument.
     */
    private static Optional<Message> uncoveredMessage(
            EvaOxygenRules.TickResult result,
            Optional<State> previous,
            long gameTick
    ) {
        boolean coverageChanged = previous.isEmpty() || !previous.get().onMars() || previous.get().covered();
        boolean statusChanged = previous.isPresent() && previous.get().status() != result.status();
        boolean reminderDue = previous.isEmpty() || gameTick >= previous.get().nextUncoveredReminderTick();
        if (!coverageChanged && !statusChanged && !reminderDue) {
            return Optional.empty();
        }

        Message message = switch (result.status()) {
            case SAFE -> Message.withArgument(KEY_RESERVE, formatRemainingTime(result.state().remainingSeconds()));
            case WARNING -> Message.withArgument(KEY_WARNING, formatRemainingTime(result.state().remainingSeconds()));
            case CRITICAL -> Message.withArgument(KEY_CRITICAL, formatRemainingTime(result.state().remainingSeconds()));
            case EMPTY -> Message.withoutArgument(KEY_EMPTY);
        };
        return Optional.of(message);
    }

    /**
     * Feedback memory between ticks; nextUncoveredReminderTick is the game tick at or after which
     * an unchanged uncovered status is repeated.
     */
    record State(boolean onMars, boolean covered, EvaOxygenStatus status, long nextUncoveredReminderTick) {
        State {
            Objects.requireNonNull(status, "status");
        }
    }

    record Decision(Optional<Message> message, State nextState) {
        Decision {
            Objects.requireNonNull(message, "message");
            Objects.requireNonNull(nextState, "nextState");
        }
    }

    record Message(String translationKey, Optional<String> argument) {
        Message {
            Objects.requireNonNull(translationKey, "translationKey");
            Objects.requireNonNull(argument, "argument");
        }

        static Message withoutArgument(String translationKey) {
            return new Message(translationKey, Optional.empty());
        }

        static Message withArgument(String translationKey, String argument) {
            return new Message(translationKey, Optional.of(argument));
        }

        /**
         * Builds a translatable component, passing the argument as its single format value when
         * present.
         */
        Component component() {
            return argument
                    .map(value -> Component.translatable(translationKey, value))
                    .orElseGet(() -> Component.translatable(translationKey));
        }
    }
}
