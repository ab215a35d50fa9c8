// Stand-in for the game's CachedOutput, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Where providers write their files. The game skips files whose hash is unchanged; NO_CACHE always writes. */
public interface CachedOutput {
    CachedOutput NO_CACHE = (path, data) -> {
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Files.write(path, data);
    };

    /**
     * Unlike the game's, this takes no hash argument.
     */
    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
