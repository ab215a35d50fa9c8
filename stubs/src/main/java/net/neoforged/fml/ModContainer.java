// Stand-in for NeoForge's ModContainer, not the real one: the host's record of one loaded mod.
package net.neoforged.fml;

public class ModContainer {
    public ModContainer(String modId) {
    }
}
