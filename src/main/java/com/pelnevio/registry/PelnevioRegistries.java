/*
 * Declares the mod's registration points as static fields: eleven deferred registers, three entity
 * types with their size and client tracking settings, one chunk generator codec and nineteen game
 * test instance codecs. Field initializers run in the order they are written, so each register
 * exists before the holders below add entries to it. The first call to register(IEventBus) loads
 * the class, which runs every initializer and queues every holder before any register is attached.
 * Each supplier runs later, when the game fills that registry, and a holder can only be resolved
 * after that.
 */
package com.pelnevio.registry;

import com.pelnevio.alien.AlienLaserProjectile;
import com.pelnevio.alien.GreenAlien;
import com.pelnevio.alien.MarsAlienGameTests;
import com.pelnevio.command.PelnevioDebugCommandGameTests;
import com.pelnevio.environment.EnvironmentGameTests;
import com.pelnevio.life.LifeSupportGameTests;
import com.pelnevio.machine.MachineGameTests;
import com.pelnevio.manual.FieldManualSupportGameTests;
import com.pelnevio.meteor.MarsMeteorGameTests;
import com.pelnevio.poi.MarsExplorationGameTests;
import com.pelnevio.presentation.MarsAmbientGameTests;
import com.pelnevio.rocket.PelnevioGameTests;
import com.pelnevio.rover.MarsRover;
import com.pelnevio.rover.MarsRoverGameTests;
import com.pelnevio.world.MarsChunkGenerator;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Holds every deferred register for the "pelnevio" namespace plus the holders whose registration
 * needs custom settings. Each register stays inert until register(IEventBus) attaches it to the
 * mod event bus.
 */
public final class PelnevioRegistries {
	/**
	 * Blocks and Items are specialised register subtypes with block and item helpers. Like every
	 * register here, they put their ids in the "pelnevio" namespace.
	 */
	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("pelnevio");
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("pelnevio");
	/**
	 * The three entity holders below are queued on this register, so their suppliers run only when
	 * the entity type registry is populated.
	 */
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "pelnevio");
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "pelnevio");
	public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
			DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "pelnevio");
	/**
	 * This registry stores codecs, not generator instances. Each entry is the codec that reads and
	 * writes one generator type.
	 */
	public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
			DeferredRegister.create(Registries.CHUNK_GENERATOR, "pelnevio");
	public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
			DeferredRegister.create(Registries.SOUND_EVENT, "pelnevio");
	public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
			DeferredRegister.create(Registries.PARTICLE_TYPE, "pelnevio");
	public static final DeferredRegister<MenuType<?>> MENU_TYPES =
			DeferredRegister.create(Registries.MENU, "pelnevio");
	/**
	 * Attachment types live in a NeoForge registry, so the key comes from NeoForgeRegistries
	 * rather than the vanilla Registries class.
	 */
	public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
			DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "pelnevio");
	/**
	 * Each game test instance type is registered as its codec, in the same pattern as the chunk
	 * generators.
	 */
	public static final DeferredRegister<MapCodec<? extends GameTestInstance>> GAME_TEST_INSTANCE_TYPES =
			DeferredRegister.create(Registries.TEST_INSTANCE_TYPE, "pelnevio");
	/**
	 * The supplier hands back the existing codec. It runs only when the chunk generator registry
	 * is populated, so MarsChunkGenerator.CODEC must be initialised by then. The id becomes
	 * "pelnevio:mars", and world data that names this generator type refers to that id.
	 */
	public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<MarsChunkGenerator>>
			MARS_CHUNK_GENERATOR = CHUNK_GENERATORS.register("mars", () -> MarsChunkGenerator.CODEC);
	/**
	 * A MONSTER-category mob with a hitbox 0.58 wide and 1.85 tall and eyes at 1.64. Clients track
	 * it within 8 chunks. notInPeaceful stops it from spawning on peaceful difficulty.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<GreenAlien>> GREEN_ALIEN = ENTITY_TYPES.register(
			"green_alien",
			() -> EntityType.Builder.of(GreenAlien::new, MobCategory.MONSTER)
					.sized(0.58F, 1.85F)
					.eyeHeight(1.64F)
					.clientTrackingRange(8)
					.notInPeaceful()
					.build(entityTypeKey("green_alien")));
	/**
	 * A 0.15 by 0.15 projectile whose eye height is zero, so its eye sits at its feet. noLootTable
	 * gives it no loot table key. Clients track it within 4 chunks, and updateInterval(2) sends
	 * its position every second tick.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<AlienLaserProjectile>> ALIEN_LASER = ENTITY_TYPES.register(
			"alien_laser",
			() -> EntityType.Builder.of(AlienLaserProjectile::new, MobCategory.MISC)
					.noLootTable()
					.sized(0.15F, 0.15F)
					.eyeHeight(0.0F)
					.clientTrackingRange(4)
					.updateInterval(2)
					.build(entityTypeKey("alien_laser")));
	/**
	 * No eyeHeight is set, so the builder's default of 0.85 times the height applies: 1.20 × 0.85
	 * = 1.02. updateInterval(1) sends movement to clients every tick, which suits an entity that
	 * is driven.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<MarsRover>> MARS_ROVER = ENTITY_TYPES.register(
			"mars_rover",
			() -> EntityType.Builder.of(MarsRover::new, MobCategory.MISC)
					.noLootTable()
					.sized(1.85F, 1.20F)
					.clientTrackingRange(10)
					.updateInterval(1)
					.build(entityTypeKey("mars_rover")));
	/**
	 * The first argument is the path of the id, here pelnevio:rocket_transfer. The supplier reads
	 * the nested class's CODEC only at registration time, so that class is initialised then rather
	 * than when this class loads.
	 */
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<PelnevioGameTests.RocketTransferGameTestInstance>>
			ROCKET_TRANSFER_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"rocket_transfer",
			() -> PelnevioGameTests.RocketTransferGameTestInstance.CODEC);
	/**
	 * This and the next three entries all take their codecs from LifeSupportGameTests. Their paths
	 * must stay distinct within this register.
	 */
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<LifeSupportGameTests.EvaOxygenGameTestInstance>>
			EVA_OXYGEN_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"eva_oxygen",
			() -> LifeSupportGameTests.EvaOxygenGameTestInstance.CODEC);
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<LifeSupportGameTests.CoverageGameTestInstance>>
			LIFE_SUPPORT_COVERAGE_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"life_support_coverage",
			() -> LifeSupportGameTests.CoverageGameTestInstance.CODEC);
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<LifeSupportGameTests.BatteryPowerGameTestInstance>>
			BATTERY_POWER_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"battery_power",
			() -> LifeSupportGameTests.BatteryPowerGameTestInstance.CODEC);
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<LifeSupportGameTests.DustStormGameplayGameTestInstance>>
			DUST_STORM_GAMEPLAY_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"dust_storm_gameplay",
			() -> LifeSupportGameTests.DustStormGameplayGameTestInstance.CODEC);
	/**
	 * The machine test types come from MachineGameTests, one codec per nested instance class.
	 */
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<MachineGameTests.WaterTankGameTestInstance>>
			WATER_TANK_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"water_tank",
			() -> MachineGameTests.WaterTankGameTestInstance.CODEC);
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<MachineGameTests.WaterProcessorGameTestInstance>>
			WATER_PROCESSOR_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"water_processor",
			() -> MachineGameTests.WaterProcessorGameTestInstance.CODEC);
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<MachineGameTests.OxygenGeneratorGameTestInstance>>
			OXYGEN_GENERATOR_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"oxygen_generator",
			() -> MachineGameTests.OxygenGeneratorGameTestInstance.CODEC);
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<MachineGameTests.GreenhouseTrayGameTestInstance>>
			GREENHOUSE_TRAY_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"greenhouse_tray",
			() -> MachineGameTests.GreenhouseTrayGameTestInstance.CODEC);
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<MachineGameTests.GreenhouseLampGameTestInstance>>
			GREENHOUSE_LAMP_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"greenhouse_lamp",
			() -> MachineGameTests.GreenhouseLampGameTestInstance.CODEC);
	/**
	 * This entry comes from EnvironmentGameTests, while the machine environment validation type
	 * below comes from MachineGameTests, even though both names mention the environment.
	 */
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<EnvironmentGameTests.EnvironmentRestrictionsGameTestInstance>>
			ENVIRONMENT_RESTRICTIONS_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"environment_restrictions",
			() -> EnvironmentGameTests.EnvironmentRestrictionsGameTestInstance.CODEC);
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<MachineGameTests.MachineEnvironmentValidationGameTestInstance>>
			MACHINE_ENVIRONMENT_VALIDATION_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"machine_environment_validation",
			() -> MachineGameTests.MachineEnvironmentValidationGameTestInstance.CODEC);
	/**
	 * The paths from here on are the ids that test data uses to pick the instance type, so
	 * renaming a path changes which saved tests resolve.
	 */
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<MarsExplorationGameTests.ExplorationValidationGameTestInstance>>
			MARS_EXPLORATION_VALIDATION_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"mars_exploration_validation",
			() -> MarsExplorationGameTests.ExplorationValidationGameTestInstance.CODEC);
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<FieldManualSupportGameTests.ManualSupportValidationGameTestInstance>>
			MANUAL_SUPPORT_VALIDATION_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"manual_support_validation",
			() -> FieldManualSupportGameTests.ManualSupportValidationGameTestInstance.CODEC);
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<PelnevioDebugCommandGameTests.DebugCommandValidationGameTestInstance>>
			DEBUG_COMMAND_VALIDATION_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"debug_command_validation",
			() -> PelnevioDebugCommandGameTests.DebugCommandValidationGameTestInstance.CODEC);
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<MarsAmbientGameTests.AmbientPresentationGameTestInstance>>
			MARS_AMBIENT_PRESENTATION_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"mars_ambient_presentation",
			() -> MarsAmbientGameTests.AmbientPresentationGameTestInstance.CODEC);
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<MarsAlienGameTests.AlienEcologyGameTestInstance>>
			MARS_ALIEN_ECOLOGY_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"mars_alien_ecology",
			() -> MarsAlienGameTests.AlienEcologyGameTestInstance.CODEC);
	/**
	 * "mars_rover" is also the path of the rover entity type, but the two live in different
	 * registries, so the ids do not collide.
	 */
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<MarsRoverGameTests.RoverGameTestInstance>>
			MARS_ROVER_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"mars_rover",
			() -> MarsRoverGameTests.RoverGameTestInstance.CODEC);
	/**
	 * This is the last game test type queued before the registers are attached in
	 * register(IEventBus).
	 */
	public static final DeferredHolder<MapCodec<? extends GameTestInstance>, MapCodec<MarsMeteorGameTests.MeteorGameTestInstance>>
			MARS_METEOR_GAME_TEST_INSTANCE_TYPE = GAME_TEST_INSTANCE_TYPES.register(
			"mars_meteor",
			() -> MarsMeteorGameTests.MeteorGameTestInstance.CODEC);

	/**
	 * The class holds only static state and is never instantiated.
	 */
	private PelnevioRegistries() {
	}

	/**
	 * Attaches each register to the mod event bus so that it adds its queued entries when the
	 * matching registry event fires. Each registry is filled by its own event, so the order of
	 * these calls does not set the order in which registries are populated. Call this once, during
	 * mod construction and before registration begins.
	 */
	public static void register(IEventBus modEventBus) {
		// BLOCKS and ITEMS get no entries in this class. Attaching a register that has no entries
		// does nothing harmful.
		BLOCKS.register(modEventBus);
		ITEMS.register(modEventBus);
		ENTITY_TYPES.register(modEventBus);
		BLOCK_ENTITY_TYPES.register(modEventBus);
		CREATIVE_TABS.register(modEventBus);
		CHUNK_GENERATORS.register(modEventBus);
		SOUND_EVENTS.register(modEventBus);
		PARTICLE_TYPES.register(modEventBus);
		MENU_TYPES.register(modEventBus);
		ATTACHMENT_TYPES.register(modEventBus);
		// Attaching this register makes the nineteen codec holders above resolvable once the test
		// instance type registry is filled.
		GAME_TEST_INSTANCE_TYPES.register(modEventBus);
	}

	/**
	 * Builds the ResourceKey that EntityType.Builder.build requires, always in the "pelnevio"
	 * namespace. For example, "alien_laser" becomes pelnevio:alien_laser in the entity type
	 * registry.
	 */
	private static ResourceKey<EntityType<?>> entityTypeKey(String id) {
		// Identifier.fromNamespaceAndPath rejects paths with characters such as uppercase letters
		// or spaces. A bad id therefore fails when the entity supplier runs, not when the field is
		// declared.
		return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("pelnevio", id));
	}
}
