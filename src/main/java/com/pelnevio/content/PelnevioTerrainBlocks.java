/*
 * Registers five terrain blocks and their items with hand-built Properties while the class
 * initializes, recording each handle by id. Once all are registered, DEFINITIONS looks up each id
 * in PelnevioTerrainCatalog.BLOCKS and joins the catalog's preferred tool and drop rule with the
 * recorded block and item handles. bootstrap only triggers that initialization.
 */
package com.pelnevio.content;

import com.pelnevio.registry.PelnevioRegistries;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

public final class PelnevioTerrainBlocks {
	
	/**
	 * Must be declared before the block fields so the maps exist when the register calls in those
	 * field initializers write to them.
	 */
	private static final Map<String, DeferredBlock<Block>> BLOCKS_BY_ID = new LinkedHashMap<>();
	private static final Map<String, DeferredItem<BlockItem>> ITEMS_BY_ID = new LinkedHashMap<>();
	
	/**
	 * The single-argument strength(0.6F) sets both destroy time and explosion resistance to 0.6.
	 * Without requiresCorrectToolForDrops the block drops when broken by hand, which matches the
	 * catalog's false for regolith.
	 */
	public static final DeferredBlock<Block> REGOLITH = registerBlock(
			"regolith",
			BlockBehaviour.Properties.of()
					.mapColor(MapColor.TERRACOTTA_RED)
					.strength(0.6F)
					.sound(SoundType.GRAVEL));
	
	public static final DeferredItem<BlockItem> REGOLITH_ITEM = registerBlockItem(REGOLITH);
	
	public static final DeferredBlock<Block> STONE = registerBlock(
			"stone",
			BlockBehaviour.Properties.of()
					.mapColor(MapColor.STONE)
					.instrument(NoteBlockInstrument.BASEDRUM)
					.requiresCorrectToolForDrops()
					.strength(1.5F, 6.0F)
					.sound(SoundType.STONE));
	
	public static final DeferredItem<BlockItem> STONE_ITEM = registerBlockItem(STONE);
	
	public static final DeferredBlock<Block> BASALT = registerBlock(
			"basalt",
			BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_BLACK)
					.instrument(NoteBlockInstrument.BASEDRUM)
					.requiresCorrectToolForDrops()
					.strength(1.8F, 6.0F)
					.sound(SoundType.BASALT));
	
	public static final DeferredItem<BlockItem> BASALT_ITEM = registerBlockItem(BASALT);
	
	public static final DeferredBlock<Block> IRON_OXIDE = registerBlock(
			"iron_oxide",
			BlockBehaviour.Properties.of()
					.mapColor(MapColor.TERRACOTTA_ORANGE)
					.instrument(NoteBlockInstrument.BASEDRUM)
					.requiresCorrectToolForDrops()
					.strength(2.5F, 3.0F)
					.sound(SoundType.STONE));
	
	public static final DeferredItem<BlockItem> IRON_OXIDE_ITEM = registerBlockItem(IRON_OXIDE);
	
	public static final DeferredBlock<Block> ICE_ORE = registerBlock(
			"ice_ore",
			BlockBehaviour.Properties.of()
					.mapColor(MapColor.ICE)
					.instrument(NoteBlockInstrument.BASEDRUM)
					.requiresCorrectToolForDrops()
					.strength(2.0F, 3.0F)
					.sound(SoundType.STONE));
	
	public static final DeferredItem<BlockItem> ICE_ORE_ITEM = registerBlockItem(ICE_ORE);
	
	/**
	 * Built after all blocks are registered. Each id must exist in PelnevioTerrainCatalog or
	 * definition throws during class initialization.
	 */
	public static final List<TerrainBlockDefinition> DEFINITIONS = List.of(
			definition("regolith"),
			definition("stone"),
			definition("basalt"),
			definition("iron_oxide"),
			definition("ice_ore"));
	
	private PelnevioTerrainBlocks() {
	}
	
	/**
	 * Has an empty body; calling it triggers class initialization and so all the registration
	 * above.
	 */
	public static void bootstrap() {
	}
	
	/**
	 * Registers a plain Block through registerSimpleBlock, using a supplier that returns the
	 * captured properties, and records the handle under name.
	 */
	private static DeferredBlock<Block> registerBlock(String name, BlockBehaviour.Properties properties) {
		DeferredBlock<Block> block = PelnevioRegistries.BLOCKS.registerSimpleBlock(name, () -> properties);
		BLOCKS_BY_ID.put(name, block);
		return block;
	}
	
	/**
	 * registerSimpleBlockItem picks the item's name, but the map key is the block's path, so
	 * definition finds block and item by the same id.
	 */
	private static DeferredItem<BlockItem> registerBlockItem(DeferredBlock<Block> block) {
		DeferredItem<BlockItem> item = PelnevioRegistries.ITEMS.registerSimpleBlockItem(block);
		ITEMS_BY_ID.put(block.getId().getPath(), item);
		return item;
	}
	
	/**
	 * Searches the catalog in order, so with duplicate ids the first entry wins. A missing id
	 * makes orElseThrow raise NoSuchElementException, which during static initialization surfaces
	 * as ExceptionInInitializerError.
	 */
	private static TerrainBlockDefinition definition(String id) {
		PelnevioTerrainCatalog.TerrainBlockSpec spec = PelnevioTerrainCatalog.BLOCKS.stream()
				.filter(entry -> entry.id().equals(id))
				.findFirst()
				.orElseThrow();
		
		return new TerrainBlockDefinition(
				spec.id(),
				BLOCKS_BY_ID.get(spec.id()),
				ITEMS_BY_ID.get(spec.id()),
				spec.preferredTool(),
				spec.requiresCorrectToolForDrops());
	}
	
	/**
	 * Pairs the registered handles with the catalog's tool rules. Its requiresCorrectToolForDrops
	 * is the catalog flag, separate from the setting on the block properties.
	 */
	public record TerrainBlockDefinition(
			String id,
			DeferredBlock<Block> block,
			DeferredItem<BlockItem> item,
			PelnevioTerrainCatalog.PreferredTool preferredTool,
			boolean requiresCorrectToolForDrops) {
	}
}
