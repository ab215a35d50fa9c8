// Stand-in for NeoForge's FMLCommonSetupEvent, not the real one: posted once on the mod bus after registration.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    /**
     * Has no mod container or enqueueWork, unlike NeoForge's FMLCommonSetupEvent.
     */
    public FMLCommonSetupEvent() {
    }
}
