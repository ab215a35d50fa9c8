// Stand-in for NeoForge's AttachmentType, not the real one: the mod only names the type for its (empty) attachment register.
package net.neoforged.neoforge.attachment;

/**
 * Empty in this stub, unlike NeoForge's AttachmentType, which has a builder.
 */
public class AttachmentType<T> {
}
