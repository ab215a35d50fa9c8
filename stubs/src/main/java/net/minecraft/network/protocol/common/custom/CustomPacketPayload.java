// Stand-in for the game's CustomPacketPayload, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod-defined packet body, identified by its Type. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
