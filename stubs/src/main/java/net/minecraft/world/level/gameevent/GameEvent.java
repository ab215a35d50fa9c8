// Stand-in for the game's GameEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

/** A named game event with its notification radius; the stand-in has no listeners (sculk etc.). */
public record GameEvent(String name, int notificationRadius) {
    public static final Holder<GameEvent> ENTITY_DAMAGE = Holder.direct(new GameEvent("entity_damage", 16));
}
