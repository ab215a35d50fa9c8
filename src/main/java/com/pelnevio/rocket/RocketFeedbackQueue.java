/*
 * A per-player message queue that spaces out feedback. enqueue appends one message to each listed
 * player's queue. Each drainNext call counts as one tick and hands out at most one message per
 * player, then waits MESSAGE_INTERVAL_TICKS calls before that player's next message. Players whose
 * queue and cooldown are both exhausted are removed, so isEmpty reports when everything has been
 * delivered.
 */
package com.pelnevio.rocket;

import com.pelnevio.presentation.MarsPresentationFeedback;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;

final class RocketFeedbackQueue {
    /**
     * At the standard 20 server ticks per second, this is one second between messages.
     */
    static final int MESSAGE_INTERVAL_TICKS = 20;

    /**
     * LinkedHashMap keeps the deliveries in the order players were first queued.
     */
    private final Map<UUID, PlayerQueue> queuedByPlayer = new LinkedHashMap<>();

    void enqueue(Collection<UUID> playerIds, Message message) {
        for (UUID playerId : playerIds) {
            queuedByPlayer.computeIfAbsent(playerId, ignored -> new PlayerQueue())
                    .messages
                    .add(message);
        }
    }

    List<Delivery> drainNext() {
        List<Delivery> deliveries = new ArrayList<>();
        queuedByPlayer.entrySet().removeIf(entry -> {
            PlayerQueue queue = entry.getValue();
            // Example: after a delivery the cooldown is 20. The next 19 calls only count it down,
            // and the 20th call reaches 0 and polls the next message.
            if (queue.cooldownTicks > 0) {
                queue.cooldownTicks--;
                if (queue.cooldownTicks > 0) {
                    return false;
                }
            }
            Message message = queue.messages.poll();
            if (message != null) {
                deliveries.add(new Delivery(entry.getKey(), message));
                queue.cooldownTicks = MESSAGE_INTERVAL_TICKS;
                return false;
            }
            // An entry is removed only when its cooldown has run out and its queue is empty. A
            // later enqueue recreates it with cooldown 0, so that message goes out on the next
            // call.
            return true;
        });
        return deliveries;
    }

    void clear() {
        queuedByPlayer.clear();
    }

    boolean isEmpty() {
        return queuedByPlayer.isEmpty();
    }

    record Message(
            Component component,
            MarsPresentationFeedback.StatusCue cue,
            float volume,
            float pitch
    ) {
    }

    record Delivery(
            UUID playerId,
            Message message
    ) {
    }

    private static final class PlayerQueue {
        private final ArrayDeque<Message> messages = new ArrayDeque<>();
        private int cooldownTicks;
    }
}
