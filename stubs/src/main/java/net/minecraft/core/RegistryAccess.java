// Stand-in for the game's RegistryAccess, not the real one: what a level's registryAccess() hands out.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
