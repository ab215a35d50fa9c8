/*
 * Mod entry point that the loader builds with the mod event bus and container. The constructor
 * fills each content group and then hands the registries to the bus. After that it sets up state
 * and adds listeners for data generation, network payloads, entity attributes, game tests and
 * common setup. Client-only listeners are added only on the client side. Debug commands go on the
 * global game bus instead of the mod bus.
 */
package com.pelnevio;

import com.pelnevio.alien.MarsAlienEvents;
import com.pelnevio.alien.MarsAlienGameTests;
import com.pelnevio.client.PelnevioClientNetwork;
import com.pelnevio.client.PelnevioClientRegistration;
import com.pelnevio.command.PelnevioDebugCommandGameTests;
import com.pelnevio.command.PelnevioDebugCommands;
import com.pelnevio.content.PelnevioCreativeTabs;
import com.pelnevio.content.PelnevioItems;
import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.content.PelnevioTerrainBlocks;
import com.pelnevio.data.PelnevioDataGenerators;
import com.pelnevio.environment.EnvironmentGameTests;
import com.pelnevio.life.LifeSupportGameTests;
import com.pelnevio.machine.MachineGameTests;
import com.pelnevio.manual.FieldManualSupportGameTests;
import com.pelnevio.meteor.MarsMeteorGameTests;
import com.pelnevio.network.PelnevioNetwork;
import com.pelnevio.poi.MarsExplorationGameTests;
import com.pelnevio.presentation.MarsAmbientGameTests;
import com.pelnevio.registry.PelnevioMachineBlockEntities;
import com.pelnevio.registry.PelnevioRegistries;
import com.pelnevio.rocket.PelnevioGameTests;
import com.pelnevio.rover.MarsRoverGameTests;
import com.pelnevio.state.PelnevioState;
import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * The annotation value ties this class to the mod id the loader looks for, so it has to stay equal
 * to MOD_ID.
 */
@Mod(Pelnevio.MOD_ID)
public final class Pelnevio {
    public static final String MOD_ID = "pelnevio";
    public static final String MOD_NAME = "Pelnevio";
    public static final String BASE_PACKAGE = "com.pelnevio";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Content bootstraps run before PelnevioRegistries.register(modEventBus), and PelnevioState
     * runs after it. Keep this order when adding new content groups.
     */
    public Pelnevio(IEventBus modEventBus, ModContainer modContainer) {
        PelnevioTerrainBlocks.bootstrap();
        PelnevioStaticBlocks.bootstrap();
        PelnevioItems.bootstrap();
        PelnevioCreativeTabs.bootstrap();
        PelnevioMachineBlockEntities.bootstrap();
        PelnevioRegistries.register(modEventBus);
        PelnevioState.bootstrap();
        modEventBus.addListener(PelnevioDataGenerators::gatherClientData);
        modEventBus.addListener(PelnevioDataGenerators::gatherServerData);
        modEventBus.addListener(PelnevioNetwork::registerPayloadHandlers);
        modEventBus.addListener(MarsAlienEvents::registerAttributes);
        // Only the client distribution runs these calls, so a dedicated server never registers the
        // client payload handlers or the client setup.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            modEventBus.addListener(PelnevioClientNetwork::registerClientPayloadHandlers);
            PelnevioClientRegistration.register(modEventBus);
        }
        // Each test suite adds its own register handler to the mod bus, so a new suite needs its
        // own line in this block.
        modEventBus.addListener(PelnevioGameTests::register);
        modEventBus.addListener(LifeSupportGameTests::register);
        modEventBus.addListener(MachineGameTests::register);
        modEventBus.addListener(EnvironmentGameTests::register);
        modEventBus.addListener(MarsExplorationGameTests::register);
        modEventBus.addListener(FieldManualSupportGameTests::register);
        modEventBus.addListener(PelnevioDebugCommandGameTests::register);
        modEventBus.addListener(MarsAmbientGameTests::register);
        modEventBus.addListener(MarsAlienGameTests::register);
        modEventBus.addListener(MarsRoverGameTests::register);
        modEventBus.addListener(MarsMeteorGameTests::register);
        modEventBus.addListener(this::onCommonSetup);
        // Command registration fires on the game-wide NeoForge bus, not the mod bus, so this
        // listener is attached there.
        NeoForge.EVENT_BUS.addListener(PelnevioDebugCommands::register);

        LOGGER.info("{} initialized with mod id '{}'", MOD_NAME, MOD_ID);
    }

    /**
     * Runs during the loader's common setup phase. For now it only logs that this phase has
     * finished.
     */
    private void onCommonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("{} common setup complete; foundation-only skeleton active", MOD_NAME);
    }
}
