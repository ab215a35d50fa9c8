/*
 * Registers five block entity types through PelnevioRegistries.BLOCK_ENTITY_TYPES, pairing each
 * machine block entity constructor with the single static block it belongs to. The register calls
 * run when this class initializes. Each one returns a holder that is read once the registry has
 * been filled. bootstrap has an empty body, so calling it only triggers that initialization at a
 * moment the caller controls, ahead of registry population.
 */
package com.pelnevio.registry;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.machine.GreenhouseLampBlockEntity;
import com.pelnevio.machine.GreenhouseTrayBlockEntity;
import com.pelnevio.machine.OxygenGeneratorBlockEntity;
import com.pelnevio.machine.WaterProcessorBlockEntity;
import com.pelnevio.machine.WaterTankBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class PelnevioMachineBlockEntities {
    /**
     * The suppliers run when the registry is populated. That is when PelnevioStaticBlocks holders
     * are resolved with get(), so those blocks must already be registered by then.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GreenhouseLampBlockEntity>> GREENHOUSE_LAMP =
            PelnevioRegistries.BLOCK_ENTITY_TYPES.register(
                    "greenhouse_lamp",
                    () -> new BlockEntityType<>(GreenhouseLampBlockEntity::new, new Block[]{PelnevioStaticBlocks.GREENHOUSE_LAMP.get()})
            );

    /**
     * Uses the same pattern as the lamp. The id string becomes this type's registry path, and the
     * one-element block array ties the type to the matching tray block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GreenhouseTrayBlockEntity>> GREENHOUSE_TRAY =
            PelnevioRegistries.BLOCK_ENTITY_TYPES.register(
                    "greenhouse_tray",
                    () -> new BlockEntityType<>(GreenhouseTrayBlockEntity::new, new Block[]{PelnevioStaticBlocks.GREENHOUSE_TRAY.get()})
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OxygenGeneratorBlockEntity>> OXYGEN_GENERATOR =
            PelnevioRegistries.BLOCK_ENTITY_TYPES.register(
                    "oxygen_generator",
                    () -> new BlockEntityType<>(OxygenGeneratorBlockEntity::new, new Block[]{PelnevioStaticBlocks.OXYGEN_GENERATOR.get()})
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WaterProcessorBlockEntity>> WATER_PROCESSOR =
            PelnevioRegistries.BLOCK_ENTITY_TYPES.register(
                    "water_processor",
                    () -> new BlockEntityType<>(WaterProcessorBlockEntity::new, new Block[]{PelnevioStaticBlocks.WATER_PROCESSOR.get()})
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WaterTankBlockEntity>> WATER_TANK =
            PelnevioRegistries.BLOCK_ENTITY_TYPES.register(
                    "water_tank",
                    () -> new BlockEntityType<>(WaterTankBlockEntity::new, new Block[]{PelnevioStaticBlocks.WATER_TANK.get()})
            );

    private PelnevioMachineBlockEntities() {
    }

    /**
     * Has no body. Calling it forces this class to initialize, which runs all five static register
     * calls above.
     */
    public static void bootstrap() {
    }
}
