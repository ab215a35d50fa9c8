// Stand-in for the game's SavedDataType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.saveddata;

import java.util.function.Function;

import com.mojang.serialization.Codec;
import net.minecraft.resources.Identifier;

/** Names a kind of saved data and how to create it fresh and to encode it. */
public record SavedDataType<T extends SavedData>(Identifier id, Function<SavedData.Context, T> constructor,
        Function<SavedData.Context, Codec<T>> codec) {
}
