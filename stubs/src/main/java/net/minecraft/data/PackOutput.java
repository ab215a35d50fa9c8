// Stand-in for the game's PackOutput, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.data;

import java.nio.file.Path;

import net.minecraft.resources.Identifier;

/** The root folder of a generated pack: data/ for data-pack files, assets/ for resource-pack files. */
public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) {
        this.outputFolder = outputFolder;
    }

    public Path getOutputFolder() {
        return outputFolder;
    }

    public Path getOutputFolder(Target target) {
        return outputFolder.resolve(target.directory);
    }

    public PathProvider createPathProvider(Target target, String kind) {
        return new PathProvider(this, target, kind);
    }

    /**
     * The game also has a REPORTS target; this one has only these two.
     */
    public enum Target {
        DATA_PACK("data"),
        RESOURCE_PACK("assets");

        final String directory;

        Target(String directory) {
            this.directory = directory;
        }
    }

    /** Maps an id to <target>/<namespace>/<kind>/<path>.json. */
    public static class PathProvider {
        private final Path root;
        private final String kind;

        PathProvider(PackOutput output, Target target, String kind) {
            this.root = output.getOutputFolder(target);
            this.kind = kind;
        }

        public Path json(Identifier id) {
            return file(id, "json");
        }

        public Path file(Identifier id, String extension) {
            return root.resolve(id.getNamespace()).resolve(kind).resolve(id.getPath() + "." + extension);
        }
    }
}
