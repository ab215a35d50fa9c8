// Stand-in for the game's UUIDUtil, not the real one: UUID codecs (four-int array, and string form).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.UUID;

public final class UUIDUtil {
    // Four ints, most significant first, like the game's saved form.
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(UUIDUtil::fromInts, UUIDUtil::toInts);
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(UUIDUtil::fromString, UUID::toString);

    private UUIDUtil() {
    }

    private static DataResult<UUID> fromInts(List<Integer> ints) {
        if (ints.size() != 4) {
            return DataResult.error(() -> "Input is not a list of 4 elements: " + ints);
        }
        long most = ((long) ints.get(0) << 32) | (ints.get(1) & 0xFFFFFFFFL);
        long least = ((long) ints.get(2) << 32) | (ints.get(3) & 0xFFFFFFFFL);
        return DataResult.success(new UUID(most, least));
    }

    private static List<Integer> toInts(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return List.of((int) (most >> 32), (int) most, (int) (least >> 32), (int) least);
    }

    private static DataResult<UUID> fromString(String value) {
        try {
            return DataResult.success(UUID.fromString(value));
        } catch (IllegalArgumentException exception) {
            return DataResult.error(() -> "Invalid UUID " + value + ": " + exception.getMessage());
        }
    }
}
