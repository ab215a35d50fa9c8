// Stand-in for NeoForge's RegisterGameTestsEvent, not the real one: collects the mod's test environments and tests by id.
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterGameTestsEvent extends Event {
    private final Map<Identifier, Holder<TestEnvironmentDefinition<?>>> environments = new LinkedHashMap<>();
    private final Map<Identifier, GameTestInstance> tests = new LinkedHashMap<>();

    public RegisterGameTestsEvent() {
    }

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier id, TestEnvironmentDefinition<?> definition) {
        Holder<TestEnvironmentDefinition<?>> holder = Holder.direct(definition);
        if (environments.putIfAbsent(id, holder) != null) {
            throw new IllegalStateException("Duplicate test environment " + id);
        }
        return holder;
    }

    public void registerTest(Identifier id, GameTestInstance test) {
        if (tests.putIfAbsent(id, test) != null) {
            throw new IllegalStateException("Duplicate game test " + id);
        }
    }

    /** Registered tests in registration order, read by the host's `test runall`. */
    public Map<Identifier, GameTestInstance> getTests() {
        return Collections.unmodifiableMap(tests);
    }
}
