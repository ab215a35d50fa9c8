// Stand-in for the game's ClientboundSectionBlocksUpdatePacket, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.protocol.game;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

/** Tells a client the new states of several changed blocks at once (the game groups them by chunk section). */
public class ClientboundSectionBlocksUpdatePacket implements Packet<ClientGamePacketListener> {
    private final Map<BlockPos, BlockState> changes = new LinkedHashMap<>();

    /**
     * Changes may span several sections here; the game's packet holds one section.
     */
    public ClientboundSectionBlocksUpdatePacket(Map<BlockPos, BlockState> changes) {
        changes.forEach((pos, state) -> this.changes.put(pos.immutable(), state));
    }

    public void runUpdates(BiConsumer<BlockPos, BlockState> consumer) {
        changes.forEach(consumer);
    }
}
