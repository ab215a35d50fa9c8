/*
 * Registers the mod's fixed blocks and their block items while the class initializes, one static
 * field at a time. Each block's Properties start from a shared metal or machine preset, or from
 * scratch, and are then given per-block strength, light and occlusion settings. Every register
 * helper goes through registerBlock, which records the handle by id in BLOCKS_BY_ID, and
 * registerBlockItem records the matching item under the same id in ITEMS_BY_ID. After all fields
 * are set, DEFINITIONS pairs each entry of PelnevioStaticBlockCatalog.BLOCKS with those recorded
 * handles and the catalog's own flags.
 */
package com.pelnevio.content;

import com.pelnevio.environment.AirlockDoorBlock;
import com.pelnevio.machine.BatteryBlock;
import com.pelnevio.machine.GreenhouseLampBlock;
import com.pelnevio.machine.GreenhouseTrayBlock;
import com.pelnevio.machine.OxygenGeneratorBlock;
import com.pelnevio.machine.WaterProcessorBlock;
import com.pelnevio.machine.WaterTankBlock;
import com.pelnevio.registry.PelnevioRegistries;
import com.pelnevio.rocket.RocketDoorBlock;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

public final class PelnevioStaticBlocks {
	
	/**
	 * These maps are keyed by registry id in insertion order, and they must be declared before the
	 * block fields. Static initializers run top to bottom, and registerBlock writes into this map
	 * while those fields are being initialized.
	 */
	private static final Map<String, DeferredBlock<? extends Block>> BLOCKS_BY_ID = new LinkedHashMap<>();
	/**
	 * registerBlockItem fills this map under the block's path, so a block and its item share one
	 * key that definition can look up.
	 */
	private static final Map<String, DeferredItem<BlockItem>> ITEMS_BY_ID = new LinkedHashMap<>();
	
	/**
	 * Uses the machine preset with its strength overridden: the later strength(4.0F, 10.0F) call
	 * replaces the preset's 2.0/6.0, giving destroy time 4.0 and explosion resistance 10.0.
	 */
	public static final DeferredBlock<Block> LAUNCH_CORE = registerSimpleBlock(
			"launch_core",
			machineProperties(MapColor.COLOR_RED).strength(4.0F, 10.0F));
	
	/**
	 * Each item field must follow its block field, because the block handle is still null until
	 * that field's initializer has run.
	 */
	public static final DeferredItem<BlockItem> LAUNCH_CORE_ITEM = registerBlockItem(LAUNCH_CORE);
	
	public static final DeferredBlock<Block> HABITAT_PANEL = registerSimpleBlock(
			"habitat_panel",
			metalProperties(MapColor.METAL).strength(2.5F, 6.0F));
	
	public static final DeferredItem<BlockItem> HABITAT_PANEL_ITEM = registerBlockItem(HABITAT_PANEL);
	
	/**
	 * Built from bare Properties rather than the metal preset, so it has glass sound and no
	 * note-block instrument. noOcclusion stops it from hiding the faces of neighbouring blocks.
	 */
	public static final DeferredBlock<Block> REINFORCED_WINDOW = registerSimpleBlock(
			"reinforced_window",
			BlockBehaviour.Properties.of()
					.mapColor(MapColor.ICE)
					.requiresCorrectToolForDrops()
					.strength(1.5F, 6.0F)
					.sound(SoundType.GLASS)
					.noOcclusion());
	
	public static final DeferredItem<BlockItem> REINFORCED_WINDOW_ITEM = registerBlockItem(REINFORCED_WINDOW);
	
	/**
	 * The lambda ignores the state and returns 12 for every state, so the light is constant;
	 * WORK_LIGHT does the same with 14.
	 */
	public static final DeferredBlock<Block> ROUTE_BEACON = registerSimpleBlock(
			"route_beacon",
			metalProperties(MapColor.COLOR_YELLOW)
					.strength(1.5F, 6.0F)
					.lightLevel(state -> 12));
	
	public static final DeferredItem<BlockItem> ROUTE_BEACON_ITEM = registerBlockItem(ROUTE_BEACON);
	
	public static final DeferredBlock<Block> WORK_LIGHT = registerSimpleBlock(
			"work_light",
			metalProperties(MapColor.COLOR_ORANGE)
					.strength(1.0F, 3.0F)
					.lightLevel(state -> 14));
	
	public static final DeferredItem<BlockItem> WORK_LIGHT_ITEM = registerBlockItem(WORK_LIGHT);
	
	/**
	 * The light level comes from the LED status state; the four numbers are passed to
	 * PelnevioLedProperties.lightLevel.
	 */
	public static final DeferredBlock<PelnevioLedBlock> SOLAR_PANEL = registerLedBlock(
			"solar_panel",
			metalProperties(MapColor.COLOR_BLACK)
					.strength(1.5F, 4.0F)
					.noOcclusion()
					.lightLevel(state -> PelnevioLedProperties.lightLevel(state, 0, 2, 4, 0)),
			PelnevioLedStatus.RED);
	
	public static final DeferredItem<BlockItem> SOLAR_PANEL_ITEM = registerBlockItem(SOLAR_PANEL);
	
	public static final DeferredBlock<BatteryBlock> BATTERY = registerBattery("battery");
	
	public static final DeferredItem<BlockItem> BATTERY_ITEM = registerBlockItem(BATTERY);
	
	/**
	 * Uses the machine preset and the same LED helper as SOLAR_PANEL, but with the values 0, 3, 6,
	 * 0, and starts in YELLOW status instead of RED.
	 */
	public static final DeferredBlock<PelnevioLedBlock> HABITAT_CORE = registerLedBlock(
			"habitat_core",
			machineProperties(MapColor.COLOR_LIGHT_GRAY)
					.strength(3.5F, 8.0F)
					.lightLevel(state -> PelnevioLedProperties.lightLevel(state, 0, 3, 6, 0)),
			PelnevioLedStatus.YELLOW);
	
	public static final DeferredItem<BlockItem> HABITAT_CORE_ITEM = registerBlockItem(HABITAT_CORE);
	
	/**
	 * The airlock and rocket doors get identical properties (metal preset, strength 5.0/8.0,
	 * noOcclusion) and differ only in the block class their factory builds.
	 */
	public static final DeferredBlock<AirlockDoorBlock> AIRLOCK_DOOR = registerAirlockDoor("airlock_door");
	
	public static final DeferredItem<BlockItem> AIRLOCK_DOOR_ITEM = registerBlockItem(AIRLOCK_DOOR);
	
	public static final DeferredBlock<RocketDoorBlock> ROCKET_DOOR = registerRocketDoor("rocket_door");
	
	public static final DeferredItem<BlockItem> ROCKET_DOOR_ITEM = registerBlockItem(ROCKET_DOOR);
	
	public static final DeferredBlock<WaterProcessorBlock> WATER_PROCESSOR = registerWaterProcessor("water_processor");
	
	public static final DeferredItem<BlockItem> WATER_PROCESSOR_ITEM = registerBlockItem(WATER_PROCESSOR);
	
	public static final DeferredBlock<WaterTankBlock> WATER_TANK = registerWaterTank("water_tank");
	
	public static final DeferredItem<BlockItem> WATER_TANK_ITEM = registerBlockItem(WATER_TANK);
	
	public static final DeferredBlock<GreenhouseLampBlock> GREENHOUSE_LAMP = registerGreenhouseLamp("greenhouse_lamp");
	
	public static final DeferredItem<BlockItem> GREENHOUSE_LAMP_ITEM = registerBlockItem(GREENHOUSE_LAMP);
	
	public static final DeferredBlock<GreenhouseTrayBlock> GREENHOUSE_TRAY = registerGreenhouseTray("greenhouse_tray");
	
	public static final DeferredItem<BlockItem> GREENHOUSE_TRAY_ITEM = registerBlockItem(GREENHOUSE_TRAY);
	
	public static final DeferredBlock<OxygenGeneratorBlock> OXYGEN_GENERATOR = registerOxygenGenerator("oxygen_generator");
	
	public static final DeferredItem<BlockItem> OXYGEN_GENERATOR_ITEM = registerBlockItem(OXYGEN_GENERATOR);
	
	/**
	 * PushReaction.BLOCK makes the deposit immovable by pistons.
	 */
	public static final DeferredBlock<Block> METEORITE_DEPOSIT = registerSimpleBlock(
			"meteorite_deposit",
			metalProperties(MapColor.COLOR_GRAY)
					.strength(1.8F, 10.0F)
					.pushReaction(PushReaction.BLOCK));
	
	public static final DeferredItem<BlockItem> METEORITE_DEPOSIT_ITEM = registerBlockItem(METEORITE_DEPOSIT);
	
	/**
	 * This list is built last, after every register call above has filled the maps. A catalog id
	 * with no matching registered block or item gives null in that record field, since Map.get
	 * returns null for a missing key.
	 */
	public static final List<StaticBlockDefinition> DEFINITIONS = PelnevioStaticBlockCatalog.BLOCKS.stream()
			.map(PelnevioStaticBlocks::definition)
			.toList();
	
	private PelnevioStaticBlocks() {
	}
	
	/**
	 * Does nothing itself, but calling it forces class initialization, which runs every field
	 * initializer above and so performs all the block and item registration.
	 */
	public static void bootstrap() {
	}
	
	/**
	 * Shared metal preset: iron xylophone note, needs the correct tool to drop, strength 2.0/6.0
	 * and metal sound. Callers chain further setters on the result, and any later strength call
	 * replaces these defaults.
	 */
	private static BlockBehaviour.Properties metalProperties(MapColor mapColor) {
		return BlockBehaviour.Properties.of()
				.mapColor(mapColor)
				.instrument(NoteBlockInstrument.IRON_XYLOPHONE)
				.requiresCorrectToolForDrops()
				.strength(2.0F, 6.0F)
				.sound(SoundType.METAL);
	}
	
	/**
	 * Takes the metal preset and switches only the note-block instrument to bass drum.
	 */
	private static BlockBehaviour.Properties machineProperties(MapColor mapColor) {
		return metalProperties(mapColor)
				.instrument(NoteBlockInstrument.BASEDRUM);
	}
	
	private static DeferredBlock<Block> registerSimpleBlock(String id, BlockBehaviour.Properties properties) {
		return registerBlock(id, Block::new, properties);
	}
	
	/**
	 * The factory lambda captures defaultStatus, so each LED block is built with its own starting
	 * status.
	 */
	private static DeferredBlock<PelnevioLedBlock> registerLedBlock(
			String id,
			BlockBehaviour.Properties properties,
			PelnevioLedStatus defaultStatus) {
		return registerBlock(id, blockProperties -> new PelnevioLedBlock(blockProperties, defaultStatus), properties);
	}
	
	private static DeferredBlock<DoorBlock> registerDoor(String id) {
		return registerBlock(
				id,
				properties -> new DoorBlock(BlockSetType.COPPER, properties),
				metalProperties(MapColor.METAL)
						.strength(5.0F, 8.0F)
						.noOcclusion());
	}
	
	private static DeferredBlock<AirlockDoorBlock> registerAirlockDoor(String id) {
		return registerBlock(
				id,
				AirlockDoorBlock::new,
				metalProperties(MapColor.METAL)
						.strength(5.0F, 8.0F)
						.noOcclusion());
	}
	
	private static DeferredBlock<RocketDoorBlock> registerRocketDoor(String id) {
		return registerBlock(
				id,
				RocketDoorBlock::new,
				metalProperties(MapColor.METAL)
						.strength(5.0F, 8.0F)
						.noOcclusion());
	}
	
	private static DeferredBlock<WaterTankBlock> registerWaterTank(String id) {
		return registerBlock(
				id,
				WaterTankBlock::new,
				machineProperties(MapColor.COLOR_LIGHT_BLUE)
						.strength(2.0F, 5.0F)
						.noOcclusion()
						.lightLevel(WaterTankBlock::visualLightLevel));
	}
	
	private static DeferredBlock<WaterProcessorBlock> registerWaterProcessor(String id) {
		return registerBlock(
				id,
				WaterProcessorBlock::new,
				machineProperties(MapColor.COLOR_BLUE)
						.strength(3.0F, 6.0F)
						.lightLevel(state -> PelnevioLedProperties.lightLevel(state, 3, 3, 5, 7)));
	}
	
	private static DeferredBlock<BatteryBlock> registerBattery(String id) {
		return registerBlock(
				id,
				BatteryBlock::new,
				machineProperties(MapColor.COLOR_GRAY)
						.strength(1.6F, 8.0F)
						.lightLevel(BatteryBlock::visualLightLevel));
	}
	
	private static DeferredBlock<OxygenGeneratorBlock> registerOxygenGenerator(String id) {
		return registerBlock(
				id,
				OxygenGeneratorBlock::new,
				machineProperties(MapColor.COLOR_CYAN)
						.strength(3.0F, 6.0F)
						.lightLevel(state -> PelnevioLedProperties.lightLevel(state, 3, 4, 7, 10)));
	}
	
	private static DeferredBlock<GreenhouseTrayBlock> registerGreenhouseTray(String id) {
		return registerBlock(
				id,
				GreenhouseTrayBlock::new,
				metalProperties(MapColor.PLANT)
						.strength(1.5F, 4.0F)
						.noOcclusion()
						.lightLevel(GreenhouseTrayBlock::visualLightLevel));
	}
	
	private static DeferredBlock<GreenhouseLampBlock> registerGreenhouseLamp(String id) {
		return registerBlock(
				id,
				GreenhouseLampBlock::new,
				metalProperties(MapColor.COLOR_LIGHT_GREEN)
						.strength(1.0F, 3.0F)
						.lightLevel(state -> PelnevioLedProperties.lightLevel(state, 5, 8, 15, 15)));
	}
	
	/**
	 * Every block passes through here. The captured properties object is handed over as a supplier
	 * that returns that same instance, and the returned handle is stored under id. A repeated id
	 * would overwrite the earlier map entry.
	 */
	private static <B extends Block> DeferredBlock<B> registerBlock(
			String id,
			Function<BlockBehaviour.Properties, ? extends B> factory,
			BlockBehaviour.Properties properties) {
		DeferredBlock<B> block = PelnevioRegistries.BLOCKS.registerBlock(id, factory, () -> properties);
		BLOCKS_BY_ID.put(id, block);
		return block;
	}
	
	/**
	 * The item is registered under the block's path, not under a separate name, so block and item
	 * ids always match.
	 */
	private static <B extends Block> DeferredItem<BlockItem> registerBlockItem(DeferredBlock<B> block) {
		DeferredItem<BlockItem> item = PelnevioRegistries.ITEMS.registerSimpleBlockItem(block.getId().getPath(), block);
		ITEMS_BY_ID.put(block.getId().getPath(), item);
		return item;
	}
	
	/**
	 * Copies the role, door, light, transparency and future-block-entity values from the catalog
	 * spec unchanged; only the block and item handles come from this class's maps.
	 */
	private static StaticBlockDefinition definition(PelnevioStaticBlockCatalog.StaticBlockSpec spec) {
		return new StaticBlockDefinition(
				spec.id(),
				BLOCKS_BY_ID.get(spec.id()),
				ITEMS_BY_ID.get(spec.id()),
				spec.role(),
				spec.door(),
				spec.lightLevel(),
				spec.transparent(),
				spec.futureBlockEntity());
	}
	
	/**
	 * Joins the registered handles with catalog metadata. Its lightLevel is the catalog's number
	 * and has no link to the lightLevel functions set on the block properties above.
	 */
	public record StaticBlockDefinition(
			String id,
			DeferredBlock<? extends Block> block,
			DeferredItem<BlockItem> item,
			PelnevioStaticBlockCatalog.StaticBlockRole role,
			boolean door,
			int lightLevel,
			boolean transparent,
			boolean futureBlockEntity) {
	}
}
