// Stand-in for the game's DataGenerator, not the real one: keeps the output pack and the providers that write into it.
package net.minecraft.data;

import java.util.ArrayList;
import java.util.List;

public class DataGenerator {
    private final PackOutput packOutput;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(PackOutput packOutput) {
        this.packOutput = packOutput;
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    public <T extends DataProvider> T addProvider(T provider) {
        providers.add(provider);
        return provider;
    }

    /** The providers in the order they were added; the launcher runs each with its CachedOutput. */
    public List<DataProvider> getProviders() {
        return List.copyOf(providers);
    }
}
