package com.pelnevio.content;

import java.util.List;

/**
 * Declares preferred tool and tool-for-drops rules per terrain id. Ids must match the names
 * registered in PelnevioTerrainBlocks.
 */
public final class PelnevioTerrainCatalog {
	
	public static final List<TerrainBlockSpec> BLOCKS = List.of(
			new TerrainBlockSpec("regolith", PreferredTool.SHOVEL, false),
			new TerrainBlockSpec("stone", PreferredTool.PICKAXE, true),
			new TerrainBlockSpec("basalt", PreferredTool.PICKAXE, true),
			new TerrainBlockSpec("iron_oxide", PreferredTool.PICKAXE, true),
			new TerrainBlockSpec("ice_ore", PreferredTool.PICKAXE, true));
	
	private PelnevioTerrainCatalog() {
	}
	
	public enum PreferredTool {
		SHOVEL,
		PICKAXE
	}
	
	/**
	 * requiresCorrectToolForDrops here is descriptive only and is not read back into block
	 * properties.
	 */
	public record TerrainBlockSpec(
			String id,
			PreferredTool preferredTool,
			boolean requiresCorrectToolForDrops) {
	}
}
