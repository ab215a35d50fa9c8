// Stand-in for the game's BuiltInRegistries, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;

// Registries are plain maps. Vanilla entries are added by the classes that declare them (Items, Blocks,
// ...) when those classes load; the mod's entries arrive through DeferredRegister when registration fires.
public final class BuiltInRegistries {
    // Every registry, by its key's identifier.
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));

    public static final Registry<Block> BLOCK = byKey(Registries.BLOCK);
    public static final Registry<Item> ITEM = byKey(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = byKey(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = byKey(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = byKey(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = byKey(Registries.PARTICLE_TYPE);
    public static final Registry<MenuType<?>> MENU = byKey(Registries.MENU);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = byKey(Registries.CREATIVE_MODE_TAB);
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = byKey(Registries.CHUNK_GENERATOR);
    public static final Registry<MapCodec<? extends GameTestInstance>> TEST_INSTANCE_TYPE = byKey(Registries.TEST_INSTANCE_TYPE);

    private BuiltInRegistries() {
    }

    // The registry for a key; a key no registry exists for yet (e.g. a NeoForge registry) gets a new empty one.
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        // Unlike the game, whose registries are all created at bootstrap, a key with no registry
        // gets a new empty one here the first time it is asked for.
        Registry<?> existing = REGISTRY.getValue(key.identifier());
        if (existing != null) {
            return (Registry<T>) existing;
        }
        Registry<T> created = new MappedRegistry<>(key);
        Registry.register(REGISTRY, key.identifier(), created);
        return created;
    }
}
