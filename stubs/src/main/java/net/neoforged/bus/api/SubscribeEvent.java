// Stand-in for NeoForge's SubscribeEvent, not the real one: marks static listener methods that EventBus.register finds.
package net.neoforged.bus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lacks the priority and receiveCanceled settings of NeoForge's SubscribeEvent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
}
