// Stand-in for the game's Biome, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

// A biome is only its id here: no climate, features or spawns.
public class Biome {
    public static final Codec<Holder<Biome>> CODEC = Identifier.CODEC.xmap(
            id -> Holder.direct(new Biome(id)), holder -> holder.value().id());

    private final Identifier id;

    public Biome(Identifier id) {
        this.id = id;
    }

    public Identifier id() {
        return id;
    }
}
