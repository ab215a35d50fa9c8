// Stand-in for the game's ClientboundSoundEntityPacket, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/** Plays a sound that follows an entity for the receiving client. */
public record ClientboundSoundEntityPacket(Holder<SoundEvent> sound, SoundSource source, Entity entity, float volume, float pitch, long seed)
        implements Packet<ClientGamePacketListener> {
}
