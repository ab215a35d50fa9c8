// Stand-in for the NeoForge's RegisterCommandsEvent, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent {
}
