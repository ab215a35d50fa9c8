// Stand-in for the NeoForge's AttachmentType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.attachment;

public class AttachmentType<T> {
}
