// Stand-in for NeoForge's GatherDataEvent, not the real one: posted on the mod bus for --data; listeners add providers to the generator.
package net.neoforged.neoforge.data.event;

import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.neoforged.bus.api.Event;

public abstract class GatherDataEvent extends Event {
    private final DataGenerator generator;

    protected GatherDataEvent(DataGenerator generator) {
        this.generator = generator;
    }

    public DataGenerator getGenerator() {
        return generator;
    }

    public <T extends DataProvider> T addProvider(T provider) {
        return generator.addProvider(provider);
    }

    public static class Client extends GatherDataEvent {
        public Client(DataGenerator generator) {
            super(generator);
        }
    }

    public static class Server extends GatherDataEvent {
        public Server(DataGenerator generator) {
            super(generator);
        }
    }
}
