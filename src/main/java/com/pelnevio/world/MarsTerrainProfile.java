/*
 * Builds a Mars-like terrain, fixed for a given random factory, across a world 0 to 255 blocks
 * high. sample() creates one Column per x/z position. It adds height offsets from craters, dry
 * channels, lakebeds, volcanoes, mountains, a rift, escarpments, dunes and ridges to a base
 * height, gathers Feature flags along the way, and picks surface and subsurface materials from
 * those flags. materialAt() then resolves a Column plus a y into a Material, first by fixed
 * layers, then by mine-entrance ores, carved voids, ore pockets and basalt. Every random value
 * comes from the one PositionalRandomFactory, keyed by position and a numeric salt, and the class
 * keeps no instance state. An optional ColumnCache stops mine-entrance checks from resampling the
 * same columns again and again.
 */
package com.pelnevio.world;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;

/**
 * Has no instance fields, so the shared DEFAULT instance is enough, and all results depend only on
 * the factory and the coordinates passed in.
 */
public final class MarsTerrainProfile {
	/**
	 * Used by the mine-entrance code to sample entrance surfaces from inside static methods.
	 */
	public static final MarsTerrainProfile DEFAULT = new MarsTerrainProfile();

	/**
	 * The world spans y 0 to 255; materialAt returns AIR for any y below MIN_Y.
	 */
	public static final int MIN_Y = 0;
	public static final int HEIGHT = 256;
	public static final int MAX_Y = HEIGHT - 1;
	/**
	 * materialAt turns every non-air block at or below this y into BEDROCK, so surfaces clamped as
	 * low as MIN_SURFACE_Y still sit on solid rock.
	 */
	public static final int BEDROCK_FLOOR_Y = 31;
	/**
	 * Plain height before any feature offsets; the two noise terms add 0 to 2 more, so open plains
	 * lie at y 72 to 74.
	 */
	public static final int BASE_SURFACE_Y = 72;
	/**
	 * Bounds used to clamp the final surface height in sampleUncached, whatever the summed offsets
	 * come to.
	 */
	public static final int MIN_SURFACE_Y = 36;
	public static final int MAX_SURFACE_Y = 168;
	/**
	 * Range for regolithDepth; because the noise term stays below 1, the sampled depth is 3 to 5.
	 */
	public static final int MIN_REGOLITH_DEPTH = 3;
	public static final int MAX_REGOLITH_DEPTH = 6;

	/**
	 * Grid sizes in blocks for the cell-based features; each cell may hold at most one instance of
	 * its feature.
	 */
	private static final int CRATER_CELL_SIZE = 32;
	private static final int LARGE_CRATER_CELL_SIZE = 128;
	private static final int ICE_CELL_SIZE = 48;
	private static final int BROAD_MOUNTAIN_CELL_SIZE = 384;
	private static final int RIDGE_CELL_SIZE = 28;
	/**
	 * Matches the 16-block chunk grid that places mine entrances.
	 */
	private static final int TERRAIN_CHUNK_SIZE = 16;
	private static final int BASE_PLAIN_SCALE = 32;
	private static final int DUST_RIPPLE_SCALE = 12;
	private static final int REGOLITH_SCALE = 96;
	/**
	 * Per-world anchor offsets fall in -256 to 256 on each axis.
	 */
	private static final int WORLD_OFFSET_RADIUS = 256;

	/**
	 * Salts fill the y slot of randoms.at(), so each salt draws its own independent random field
	 * over the same x/z grid.
	 */
	private static final int BASE_PLAIN_SALT = 1;
	private static final int DUST_RIPPLE_SALT = 2;
	private static final int WORLD_OFFSET_X_SALT = 9001;
	private static final int WORLD_OFFSET_Z_SALT = 9002;
	private static final int REGOLITH_SALT = 71;
	private static final int SURFACE_IRON_SALT = 62;
	private static final int CHANNEL_IRON_SALT = 61;
	private static final int BASALT_SALT = 83;

	/**
	 * Private so that DEFAULT is the only instance.
	 */
	private MarsTerrainProfile() {
	}

	/**
	 * Samples without a cache; every call recomputes the whole column.
	 */
	public Column sample(PositionalRandomFactory randoms, int blockX, int blockZ) {
		return sampleUncached(randoms, blockX, blockZ);
	}

	/**
	 * A null cache falls back to direct sampling, so callers can pass null when they do not need
	 * caching.
	 */
	public Column sample(PositionalRandomFactory randoms, ColumnCache cache, int blockX, int blockZ) {
		return cache == null ? sampleUncached(randoms, blockX, blockZ) : cache.sample(this, randoms, blockX, blockZ);
	}

	/**
	 * A fresh empty cache; it keeps every column it sees for as long as the caller holds it.
	 */
	public ColumnCache newColumnCache() {
		return new ColumnCache();
	}

	/**
	 * Order matters here: craters come first because they suppress later shapers, materials are
	 * chosen from the combined feature set, and ICE_DEPOSIT is added last so the ice and surface
	 * checks see the set without it.
	 */
	private Column sampleUncached(PositionalRandomFactory randoms, int blockX, int blockZ) {
		EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
		// A block inside a large crater bowl skips small craters entirely, so bowls do not stack.
		CraterResult largeCrater = largeCraterAdjustment(randoms, blockX, blockZ);
		features.addAll(largeCrater.features());
		CraterResult smallCrater = largeCrater.features().contains(Feature.LARGE_CRATER)
				? CraterResult.none()
				: smallCraterAdjustment(randoms, blockX, blockZ);
		features.addAll(smallCrater.features());
		// Terrain shapers run whatever the crater result is; their offsets add to the crater
		// offsets.
		TerrainFeatures terrainFeatures = terrainFeatures(randoms, blockX, blockZ);
		features.addAll(terrainFeatures.features());
		// Ridges are only drawn outside crater bowls; crater rims and terrain features do not
		// block them.
		RidgeResult ridge = features.contains(Feature.SMALL_CRATER) || features.contains(Feature.LARGE_CRATER)
				? RidgeResult.none()
				: ridgeProfile(randoms, blockX, blockZ);
		features.addAll(ridge.features());
		// Sums every offset. Example: base noise 0.7 gives floor(1.4)=1, ripple 0.4 gives
		// floor(0.48)=0, a large crater bowl gives -5 and nothing else applies, so the height is
		// 72+1+0-5 = 68.
		int shapedSurfaceY = BASE_SURFACE_Y
				+ Mth.floor(unitNoise(randoms, blockX, blockZ, BASE_PLAIN_SCALE, BASE_PLAIN_SALT) * 2.0)
				+ Mth.floor(unitNoise(randoms, blockX, blockZ, DUST_RIPPLE_SCALE, DUST_RIPPLE_SALT) * 1.2)
				+ largeCrater.adjustment()
				+ smallCrater.adjustment()
				+ terrainFeatures.adjustment()
				+ ridge.adjustment();
		// Flat lakebed level, 71 or 72: strength 0.9 gives 71+floor(0.2)=71, strength 0.3 gives
		// 71+floor(1.4)=72. It is used only when LAKEBED is set, and the min keeps any deeper cut
		// from craters or the rift.
		int lakebedSurfaceY = (BASE_SURFACE_Y - 1) + Mth.floor((1.0 - terrainFeatures.lakebedStrength()) * 2.0);
		int surfaceY = Mth.clamp(
				features.contains(Feature.LAKEBED) ? Math.min(shapedSurfaceY, lakebedSurfaceY) : shapedSurfaceY,
				MIN_SURFACE_Y,
				MAX_SURFACE_Y);

		// Noise of 0.5 gives 3+floor(1.5)=4 regolith layers.
		int regolithDepth = Mth.clamp(
				MIN_REGOLITH_DEPTH + Mth.floor(unitNoise(randoms, blockX, blockZ, REGOLITH_SCALE, REGOLITH_SALT) * 3.0),
				MIN_REGOLITH_DEPTH,
				MAX_REGOLITH_DEPTH);

		// Takes the features collected so far, so crater membership can turn an ice pocket depth
		// to 2.
		int iceDepth = icePocketDepth(randoms, blockX, blockZ, features);
		// surfaceMaterial may add IRON_OXIDE_PATCH to features, so the set must be mutable, and
		// subsurfaceMaterial is handed the chosen material to react to iron patches.
		Material surfaceMaterial = surfaceMaterial(randoms, blockX, blockZ, features, iceDepth);
		Material subsurfaceMaterial = subsurfaceMaterial(features, surfaceMaterial);
		// Only whether the depth is positive matters here.
		if (iceDepth > 0) {
			features.add(Feature.ICE_DEPOSIT);
		}
		return new Column(
				surfaceY,
				regolithDepth,
				landform(features),
				surfaceMaterial,
				subsurfaceMaterial,
				features);
	}

	/**
	 * Gives the base layer without any voids or ores. Example with surfaceY 72, regolithDepth 4:
	 * above 72 is AIR, 72 is the surface material, 69 to 71 are subsurface (71 is ICE_ORE with an
	 * ice deposit), 61 to 68 are subsurface again, 44 to 60 middle, 32 to 43 deep basement, and 31
	 * down is BEDROCK.
	 */
	public Material materialAt(Column column, int y) {
		// Anything above the surface is air, so no solid block sits on top of a column.
		if (y < MIN_Y || y > column.surfaceY()) {
			return Material.AIR;
		}
		// Checked before the surface test, so a surface at or below 31 is bedrock too.
		if (y <= BEDROCK_FLOOR_Y) {
			return Material.BEDROCK;
		}
		if (y == column.surfaceY()) {
			return column.surfaceMaterial();
		}
		// The ice deposit is a single-block layer right under the surface.
		if (y == column.surfaceY() - 1 && column.features().contains(Feature.ICE_DEPOSIT)) {
			return Material.ICE_ORE;
		}

		// Since regolithDepth is at least MIN_REGOLITH_DEPTH, this test comes down to the top
		// regolithDepth layers under the surface.
		int solidTopY = column.surfaceY() - MIN_REGOLITH_DEPTH;
		if (y > solidTopY || y > column.surfaceY() - column.regolithDepth()) {
			return column.subsurfaceMaterial();
		}
		// The deep basement starts at a fixed y, not a depth, so shallow columns can reach it
		// right under their regolith.
		if (y <= 43) {
			return deepBasementMaterial(column);
		}
		// The band from 11 blocks under the surface up to the regolith falls through to the
		// subsurface material.
		if (y <= column.surfaceY() - 12) {
			return middleMaterial(column);
		}
		return column.subsurfaceMaterial();
	}

	public Material materialAt(PositionalRandomFactory randoms, Column column, int blockX, int y, int blockZ) {
		return materialAt(randoms, null, column, blockX, y, blockZ);
	}

	/**
	 * Applies overrides in a fixed priority order. Air and bedrock are final; mine-entrance floor
	 * ore is checked before voids so it replaces a tunnel's floor block that would otherwise be
	 * air; voids come before ores so cavities stay open; basalt only replaces what is left.
	 */
	public Material materialAt(PositionalRandomFactory randoms, ColumnCache cache, Column column, int blockX, int y, int blockZ) {
		Material baseMaterial = materialAt(column, y);
		if (baseMaterial == Material.AIR || baseMaterial == Material.BEDROCK) {
			return baseMaterial;
		}
		// The cache speeds up the mine-entrance surface lookups, which can sample many
		// neighbouring columns per block.
		Material mineEntranceOre = mineEntranceOreMaterialAt(randoms, cache, blockX, y, blockZ);
		if (mineEntranceOre != null) {
			return mineEntranceOre;
		}
		if (isSubsurfaceVoid(randoms, cache, column, blockX, y, blockZ)) {
			return Material.AIR;
		}
		Material oreMaterial = oreMaterialAt(randoms, cache, column, blockX, y, blockZ);
		if (oreMaterial != null) {
			return oreMaterial;
		}
		// The surface block keeps its chosen material; basalt only replaces stone or regolith
		// below it.
		if (y < column.surfaceY()
				&& (baseMaterial == Material.STONE || baseMaterial == Material.REGOLITH)
				&& isBasalt(randoms, column, blockX, y, blockZ)) {
			return Material.BASALT;
		}
		return baseMaterial;
	}

	/**
	 * True for any subsurface feature, mine entrances included.
	 */
	public boolean isSubsurfaceVoid(PositionalRandomFactory randoms, Column column, int blockX, int y, int blockZ) {
		return isSubsurfaceVoid(randoms, null, column, blockX, y, blockZ);
	}

	private boolean isSubsurfaceVoid(PositionalRandomFactory randoms, ColumnCache cache, Column column, int blockX, int y, int blockZ) {
		return subsurfaceFeatureAtInternal(randoms, cache, column, blockX, y, blockZ) != SubsurfaceFeature.NONE;
	}

	public SubsurfaceFeature subsurfaceFeatureAt(PositionalRandomFactory randoms, Column column, int blockX, int y, int blockZ) {
		return subsurfaceFeatureAtInternal(randoms, null, column, blockX, y, blockZ);
	}

	/**
	 * Returns the first match, in this order: mine entrance, volcanic tube, rift fracture, mining
	 * gallery, chamber.
	 */
	private static SubsurfaceFeature subsurfaceFeatureAtInternal(PositionalRandomFactory randoms, ColumnCache cache, Column column, int blockX, int y, int blockZ) {
		// Checked before the depth window because entrance tunnels open up to the surface.
		if (isMineEntrance(randoms, cache, column, blockX, y, blockZ)) {
			return SubsurfaceFeature.MINE_ENTRANCE;
		}
		// Other voids stay above y 34 and at least four blocks under the surface, which keeps a
		// solid crust over them.
		if (y <= 34 || y >= column.surfaceY() - 4) {
			return SubsurfaceFeature.NONE;
		}
		if (isVolcanicTube(randoms, column, blockX, y, blockZ)) {
			return SubsurfaceFeature.VOLCANIC_TUBE;
		}
		if (isRiftFracture(randoms, column, blockX, y, blockZ)) {
			return SubsurfaceFeature.RIFT_FRACTURE;
		}
		if (isMiningGallery(randoms, column, blockX, y, blockZ)) {
			return SubsurfaceFeature.MINING_GALLERY;
		}
		if (isChamber(randoms, column, blockX, y, blockZ)) {
			return SubsurfaceFeature.CHAMBER;
		}
		return SubsurfaceFeature.NONE;
	}

	/**
	 * The first air block above the column.
	 */
	public int firstFreeY(Column column) {
		return column.surfaceY() + 1;
	}

	/**
	 * Top of the layer under the regolith, by the same depth materialAt uses for the subsurface
	 * band.
	 */
	public int stoneTopY(Column column) {
		return column.surfaceY() - column.regolithDepth();
	}

	/**
	 * Runs all terrain shapers and sums their height offsets. Their feature flags are merged into
	 * one set; channel and lakebed flags come from booleans and the rest from each shaper's own
	 * set.
	 */
	private static TerrainFeatures terrainFeatures(PositionalRandomFactory randoms, int blockX, int blockZ) {
		EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
		int adjustment = 0;
		RiverResult river = dryRiverChannelProfile(randoms, blockX, blockZ);
		LakebedResult lakebed = lakebedProfile(randoms, blockX, blockZ);
		VolcanicResult volcanic = volcanicHighlandProfile(randoms, blockX, blockZ);
		ShieldVolcanoResult shieldVolcano = shieldVolcanoProfile(randoms, blockX, blockZ);
		MountainResult mountains = broadMountainHighlandProfile(randoms, blockX, blockZ);
		RiftResult rift = riftProfile(randoms, blockX, blockZ);
		// Gets the river and lakebed results so that channel banks and lake edges can become
		// terraces.
		EscarpmentResult escarpment = layeredEscarpmentProfile(randoms, blockX, blockZ, river, lakebed);
		// Dunes are left out of channels, lakebeds, rift floors, mountain highlands and volcano
		// summits, so those keep their shape.
		DuneResult dunes = river.inDryChannel() || lakebed.inLakebed()
				|| rift.inRiftFloor() || mountains.features().contains(Feature.MOUNTAIN_HIGHLAND)
				|| shieldVolcano.features().contains(Feature.VOLCANO_SUMMIT)
				? DuneResult.none()
				: duneFieldProfile(randoms, blockX, blockZ);

		// Offsets add rather than combine by max, so overlapping shapers stack; a mesa over a
		// shield volcano flank raises the ground by both.
		adjustment += river.adjustment()
				+ lakebed.adjustment()
				+ volcanic.adjustment()
				+ shieldVolcano.adjustment()
				+ mountains.adjustment()
				+ rift.adjustment()
				+ escarpment.adjustment()
				+ dunes.adjustment();

		if (river.inDryChannel()) {
			features.add(Feature.DRY_CHANNEL);
		}
		if (lakebed.inLakebed()) {
			features.add(Feature.LAKEBED);
		}
		features.addAll(volcanic.features());
		features.addAll(shieldVolcano.features());
		features.addAll(mountains.features());
		features.addAll(rift.features());
		features.addAll(escarpment.features());
		features.addAll(dunes.features());

		// Hands the lakebed strength on so sampleUncached can compute the flat lakebed level.
		return new TerrainFeatures(adjustment, lakebed.lakebedStrength(), river.isChannelBank(), features);
	}

	/**
	 * A main channel winds along x and a feeder channel runs along z between two z limits. Channel
	 * blocks drop 2, bank blocks within 4 extra blocks drop 1, and a block counts as bank only if
	 * it is in neither channel.
	 */
	private static RiverResult dryRiverChannelProfile(PositionalRandomFactory randoms, int blockX, int blockZ) {
		// Two sine waves with periods of about 258 and 584 blocks bend the channel's centerline by
		// up to 36 blocks around the anchored z.
		double mainCenterZ = anchorZ(randoms, 56)
				+ Math.sin(blockX / 41.0) * 16.0
				+ Math.sin(blockX / 93.0 + 1.7) * 20.0;
		// Half-width 5 to 8 blocks, changing slowly along the channel.
		double mainWidth = 5.0 + unitNoise(randoms, blockX, blockZ, 54, 101) * 3.0;
		double mainDistance = Math.abs(blockZ - mainCenterZ);

		// The feeder winds by up to 18 blocks around its anchored x as z changes.
		double feederCenterX = anchorX(randoms, 205) + Math.sin(blockZ / 39.0 + 0.6) * 18.0;
		double feederWidth = 4.0 + unitNoise(randoms, blockX, blockZ, 58, 102) * 3.0;
		double feederDistance = Math.abs(blockX - feederCenterX);
		// Both limits use the same per-world z offset, so the feeder always spans 161 blocks of z.
		int feederMinZ = anchorZ(randoms, 44);
		int feederMaxZ = anchorZ(randoms, 205);

		boolean inMainChannel = mainDistance <= mainWidth;
		// Channel limits are exclusive; the bank limits reach 6 blocks past the lower end and 7
		// past the upper end.
		boolean inFeederChannel = blockZ > feederMinZ && blockZ < feederMaxZ && feederDistance <= feederWidth;
		boolean isMainBank = mainDistance <= mainWidth + 4.0;
		boolean isFeederBank = blockZ > feederMinZ - 6 && blockZ < feederMaxZ + 7
				&& feederDistance <= feederWidth + 4.0;
		boolean inDryChannel = inMainChannel || inFeederChannel;
		boolean isChannelBank = !inDryChannel && (isMainBank || isFeederBank);

		// Channel beats bank: -2 in a channel, -1 on a bank, else 0.
		return new RiverResult(inDryChannel ? -2 : isChannelBank ? -1 : 0, inDryChannel, isChannelBank);
	}

	/**
	 * Two fixed elliptical basins around the world anchor; the stronger one decides.
	 */
	private static LakebedResult lakebedProfile(PositionalRandomFactory randoms, int blockX, int blockZ) {
		double researchBasin = ellipseStrength(
				blockX,
				blockZ,
				anchorX(randoms, 122),
				anchorZ(randoms, -84),
				78.0,
				48.0);
		double deltaBasin = ellipseStrength(
				blockX,
				blockZ,
				anchorX(randoms, 224),
				anchorZ(randoms, 150),
				92.0,
				60.0);
		// Strength is 1 at a basin center and falls to 0 at its rim.
		double strength = Math.max(researchBasin, deltaBasin);
		// Depth rounds 2×strength: 1.0 gives -2, 0.5 gives -floor(1.5)=-1, 0.2 gives
		// -floor(0.9)=0. LAKEBED needs strength above 0.08, so a thin ring near the rim is lowered
		// by zero and not flagged.
		return new LakebedResult(strength > 0.0 ? -Mth.floor(2.0 * strength + 0.5) : 0, strength, strength > 0.08);
	}

	/**
	 * One wide elliptical highland near the anchor that lifts the ground by up to about 13 blocks.
	 */
	private static VolcanicResult volcanicHighlandProfile(PositionalRandomFactory randoms, int blockX, int blockZ) {
		double strength = ellipseStrength(
				blockX,
				blockZ,
				anchorX(randoms, -150),
				anchorZ(randoms, -110),
				154.0,
				118.0);
		EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
		if (strength <= 0.0) {
			return new VolcanicResult(0, features);
		}
		// Blocks near the edge get height without the flag, so the flagged area is smaller than
		// the raised one.
		if (strength > 0.12) {
			features.add(Feature.VOLCANIC_HIGHLAND);
		}
		// Adds 0 to 3 blocks: floor(noise×3+0.5) with noise in [0,1).
		int flankNoise = Mth.floor(unitNoise(randoms, blockX, blockZ, 26, 103) * 3.0 + 0.5);
		// Strength 0.5 with flank noise 2 gives floor(5.5)+2 = 7.
		return new VolcanicResult(Mth.floor(strength * 10.0 + 0.5) + flankNoise, features);
	}

	/**
	 * A large shield cone with a summit zone and a caldera pit cut into its center.
	 */
	private static ShieldVolcanoResult shieldVolcanoProfile(PositionalRandomFactory randoms, int blockX, int blockZ) {
		double strength = ellipseStrength(
				blockX,
				blockZ,
				anchorX(randoms, -220),
				anchorZ(randoms, -150),
				330.0,
				265.0);
		EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
		if (strength <= 0.0) {
			return new ShieldVolcanoResult(0, features);
		}
		// Smoothstep raised to 1.45 makes the flanks rise slowly and steepen near the top; at the
		// center flank is 1, worth 62 blocks.
		double flank = Math.pow(smooth(strength), 1.45);
		// Roughness lies between -2 and 2 once strength reaches 0.5, and shrinks toward the edge
		// because of the min(1, 2×strength) factor.
		int roughness = Mth.floor((unitNoise(randoms, blockX, blockZ, 42, 104) - 0.5) * 5.0 * Math.min(1.0, strength * 2.0) + 0.5);
		// The caldera shares the volcano's center on a much smaller ellipse.
		double calderaStrength = ellipseStrength(
				blockX,
				blockZ,
				anchorX(randoms, -220),
				anchorZ(randoms, -150),
				42.0,
				34.0);
		// At the exact center the cut is floor(18.5)=18, so the peak sits about 62-18 = 44 blocks
		// up, give or take roughness.
		int calderaCut = calderaStrength <= 0.0
				? 0
				: Mth.floor(smooth(calderaStrength) * 18.0 + 0.5);
		if (strength > 0.04) {
			features.add(Feature.SHIELD_VOLCANO);
			features.add(Feature.VOLCANIC_HIGHLAND);
		}
		if (strength > 0.72) {
			features.add(Feature.VOLCANO_SUMMIT);
		}
		if (calderaStrength > 0.12) {
			features.add(Feature.VOLCANO_CALDERA);
		}
		// Clamped at 0 so that roughness and the caldera cut can never sink the cone below the
		// plain.
		return new ShieldVolcanoResult(Math.max(0, Mth.floor(flank * 62.0 + 0.5) + roughness - calderaCut), features);
	}

	/**
	 * Up to one mountain per 384-block cell. The 3×3 neighbour scan keeps the max of the candidate
	 * heights, not their sum. Centers lie 64 to 319 blocks into a cell and radii are at most 287,
	 * so no ellipse reaches past the adjacent cells.
	 */
	private static MountainResult broadMountainHighlandProfile(PositionalRandomFactory randoms, int blockX, int blockZ) {
		int cellX = Math.floorDiv(blockX, BROAD_MOUNTAIN_CELL_SIZE);
		int cellZ = Math.floorDiv(blockZ, BROAD_MOUNTAIN_CELL_SIZE);
		int adjustment = 0;
		EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
		for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
			for (int offsetX = -1; offsetX <= 1; offsetX++) {
				int mountainCellX = cellX + offsetX;
				int mountainCellZ = cellZ + offsetZ;
				// randomInt with bound 4 gives 0 to 3; only 0 or 1 go on, so half of all cells
				// hold a mountain.
				if (randomInt(randoms, mountainCellX, mountainCellZ, 301, 4) > 1) {
					continue;
				}
				// Cell and salt alone fix the center, so every block that scans this cell sees the
				// same mountain.
				int centerX = mountainCellX * BROAD_MOUNTAIN_CELL_SIZE + 64
						+ randomInt(randoms, mountainCellX, mountainCellZ, 302, 256);
				int centerZ = mountainCellZ * BROAD_MOUNTAIN_CELL_SIZE + 64
						+ randomInt(randoms, mountainCellX, mountainCellZ, 303, 256);
				// Radii of 176 to 287 along x and 156 to 267 along z.
				double radiusX = 176.0 + randomInt(randoms, mountainCellX, mountainCellZ, 304, 112);
				double radiusZ = 156.0 + randomInt(randoms, mountainCellX, mountainCellZ, 305, 112);
				double strength = ellipseStrength(blockX, blockZ, centerX, centerZ, radiusX, radiusZ);
				if (strength <= 0.0) {
					continue;
				}
				double dome = Math.pow(smooth(strength), 1.35);
				int roughness = Mth.floor((unitNoise(randoms, blockX, blockZ, 96, 306) - 0.5)
						* 5.0
						* Math.min(1.0, strength * 2.0)
						+ 0.5);
				// At the center the dome is 1 and strength is 1, giving floor(46+8+0.5)=54 plus
				// roughness of -2 to 2.
				int candidate = Math.max(0, Mth.floor(dome * 46.0 + strength * 8.0 + 0.5) + roughness);
				// Where two mountains overlap, the taller candidate wins and the other is ignored.
				adjustment = Math.max(adjustment, candidate);
				if (strength > 0.07) {
					features.add(Feature.MOUNTAIN_HIGHLAND);
					features.add(Feature.VOLCANIC_HIGHLAND);
				}
			}
		}
		return new MountainResult(adjustment, features);
	}

	/**
	 * A straight rift along z, bent by up to 20 blocks with a sine of period about 352. Its
	 * stepped profile is 16/28/42 blocks for the floor tiers and 58 for the rim, measured from the
	 * centerline.
	 */
	private static RiftResult riftProfile(PositionalRandomFactory randoms, int blockX, int blockZ) {
		double centerX = anchorX(randoms, -238) + Math.sin(blockZ / 56.0) * 20.0;
		double distance = Math.abs(blockX - centerX);
		EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
		// Bands are checked from inside outward, so each block takes the deepest tier it is in:
		// -10, then -6, then -2 for floor blocks.
		if (distance <= 16.0) {
			features.add(Feature.RIFT_FLOOR);
			return new RiftResult(-10, features, true);
		}
		if (distance <= 28.0) {
			features.add(Feature.RIFT_FLOOR);
			return new RiftResult(-6, features, true);
		}
		if (distance <= 42.0) {
			features.add(Feature.RIFT_FLOOR);
			return new RiftResult(-2, features, true);
		}
		// Rim blocks are raised 4 and flagged RIFT_RIM rather than RIFT_FLOOR, so dunes are not
		// blocked there.
		if (distance <= 58.0) {
			features.add(Feature.RIFT_RIM);
			return new RiftResult(4, features, false);
		}
		return new RiftResult(0, features, false);
	}

	/**
	 * Three sources that add up: lake-edge terraces, channel-bank steps and two mesa ellipses, the
	 * second scaled by 0.85.
	 */
	private static EscarpmentResult layeredEscarpmentProfile(PositionalRandomFactory randoms, int blockX, int blockZ, RiverResult river, LakebedResult lakebed) {
		// The window 0.02 to 0.34 takes in the outer ring of each basin; between 0.02 and 0.08 the
		// terrace lies outside the LAKEBED flag.
		boolean lakeTerrace = lakebed.lakebedStrength() > 0.02 && lakebed.lakebedStrength() < 0.34;
		double mesaStrength = Math.max(
				ellipseStrength(blockX, blockZ, anchorX(randoms, 300), anchorZ(randoms, -165), 110.0, 64.0),
				ellipseStrength(blockX, blockZ, anchorX(randoms, -70), anchorZ(randoms, 250), 126.0, 78.0) * 0.85);
		int adjustment = 0;
		EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
		if (lakeTerrace) {
			// Bands step every 1/44 of strength. Strength 0.1 gives band 4, so +1; strength 0.14
			// gives band 6, so +2.
			int band = Mth.floor(lakebed.lakebedStrength() * 44.0);
			adjustment += band % 3 == 0 ? 2 : 1;
			features.add(Feature.ESCARPMENT);
		}
		if (river.isChannelBank()) {
			// A bank block is raised 2 with chance 1 in 4, else 1, so banks look ragged.
			adjustment += randomInt(randoms, blockX, blockZ, 105, 4) == 0 ? 2 : 1;
			features.add(Feature.ESCARPMENT);
		}
		// Mesas raise the ground even where the strength is too low to set ESCARPMENT.
		if (mesaStrength > 0.0) {
			int terrace = Mth.floor(smooth(mesaStrength) * 5.0);
			// Alternating 18-block stripes along x+0.7z add a one-block ledge on every other
			// stripe.
			int ledge = Math.floorMod(Mth.floor((blockX + blockZ * 0.7) / 18.0), 2) == 0 ? 1 : 0;
			// At a mesa center, smooth is 1, giving 12+5+ledge = 17 or 18 blocks.
			adjustment += Mth.floor(smooth(mesaStrength) * 12.0 + 0.5) + terrace + ledge;
			if (mesaStrength > 0.08) {
				features.add(Feature.ESCARPMENT);
			}
		}
		return new EscarpmentResult(adjustment, features);
	}

	/**
	 * Dunes exist only where slow field noise reaches 0.56; crest height grows with the field, and
	 * a sine wave across the field forms the ridges.
	 */
	private static DuneResult duneFieldProfile(PositionalRandomFactory randoms, int blockX, int blockZ) {
		double fieldStrength = unitNoise(randoms, blockX, blockZ, 96, 121);
		EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
		// Returns a fresh empty result, which is why unflagged weak fields add nothing.
		if (fieldStrength < 0.56) {
			return DuneResult.none();
		}
		double drift = unitNoise(randoms, blockX, blockZ, 180, 122) * Math.PI * 2.0;
		double wave = Math.sin(blockX * 0.22 + blockZ * 0.07 + drift);
		// Crest is the positive half of the wave scaled from 0 at field 0.56 to almost 1 at field
		// 1. Field 0.78 with wave 1 gives 0.5.
		double crest = Math.max(0.0, wave) * ((fieldStrength - 0.56) / 0.44);
		// Fields between 0.56 and 0.64 can get small bumps but no DUNE_FIELD flag.
		if (fieldStrength > 0.64) {
			features.add(Feature.DUNE_FIELD);
		}
		// Crest 0.5 gives floor(2.0)=2; the result stays between 0 and 3.
		return new DuneResult(Mth.floor(crest * 3.0 + 0.5), features);
	}

	/**
	 * Small bowls, at most one per 32-block cell, with a one-block raised ring around each; the
	 * 3×3 scan covers rings that spill over from neighbouring cells.
	 */
	private static CraterResult smallCraterAdjustment(PositionalRandomFactory randoms, int blockX, int blockZ) {
		int cellX = Math.floorDiv(blockX, CRATER_CELL_SIZE);
		int cellZ = Math.floorDiv(blockZ, CRATER_CELL_SIZE);
		int adjustment = 0;
		EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
		for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
			for (int offsetX = -1; offsetX <= 1; offsetX++) {
				int craterCellX = cellX + offsetX;
				int craterCellZ = cellZ + offsetZ;
				// One cell in five gets a crater.
				if (randomInt(randoms, craterCellX, craterCellZ, 11, 5) != 0) {
					continue;
				}

				// Centers lie 8 to 23 blocks into a cell and radii are 4 to 10, so a rim reaches
				// at most 34 blocks from the cell's start and no further than the adjacent cells.
				int centerX = craterCellX * CRATER_CELL_SIZE + 8
						+ randomInt(randoms, craterCellX, craterCellZ, 12, 16);
				int centerZ = craterCellZ * CRATER_CELL_SIZE + 8
						+ randomInt(randoms, craterCellX, craterCellZ, 13, 16);
				int radius = 4 + randomInt(randoms, craterCellX, craterCellZ, 14, 7);
				double distance = Math.hypot(blockX - centerX, blockZ - centerZ);
				if (distance < radius) {
					// Depth is 2 near the center and 1 toward the edge: d/r 0.3 gives ceil(1.4)=2,
					// d/r 0.6 gives ceil(0.8)=1.
					int depth = (int) Math.ceil((1.0 - distance / radius) * 2.0);
					adjustment = Math.min(adjustment, -depth);
					features.add(Feature.SMALL_CRATER);
				} else if (distance < radius + 1.0) {
					adjustment = Math.max(adjustment, 1);
					features.add(Feature.CRATER_RIM);
				}
			}
		}
		return new CraterResult(adjustment, features);
	}

	/**
	 * Like small craters but on 128-block cells, with a flat -5 bowl floor, a sloping wall and a
	 * six-block rim that tapers.
	 */
	private static CraterResult largeCraterAdjustment(PositionalRandomFactory randoms, int blockX, int blockZ) {
		int cellX = Math.floorDiv(blockX, LARGE_CRATER_CELL_SIZE);
		int cellZ = Math.floorDiv(blockZ, LARGE_CRATER_CELL_SIZE);
		int adjustment = 0;
		EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
		for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
			for (int offsetX = -1; offsetX <= 1; offsetX++) {
				int craterCellX = cellX + offsetX;
				int craterCellZ = cellZ + offsetZ;
				// One cell in seven gets a large crater.
				if (randomInt(randoms, craterCellX, craterCellZ, 211, 7) != 0) {
					continue;
				}
				int centerX = craterCellX * LARGE_CRATER_CELL_SIZE + 28
						+ randomInt(randoms, craterCellX, craterCellZ, 212, 72);
				int centerZ = craterCellZ * LARGE_CRATER_CELL_SIZE + 28
						+ randomInt(randoms, craterCellX, craterCellZ, 213, 72);
				// Radius 18 to 37, with centers 28 to 99 blocks into a cell.
				int radius = 18 + randomInt(randoms, craterCellX, craterCellZ, 214, 20);
				double distance = Math.hypot(blockX - centerX, blockZ - centerZ);
				if (distance < radius) {
					double normalized = distance / radius;
					// Up to 55% of the radius the floor is flat at -5. The wall then rises: n 0.55
					// gives -4, n 0.9 gives -max(1, floor(1.3)) = -1.
					int bowl = normalized < 0.55
							? -5
							: -Math.max(1, Mth.floor((1.0 - normalized) * 8.0 + 0.5));
					adjustment = Math.min(adjustment, bowl);
					features.add(Feature.LARGE_CRATER);
				} else if (distance < radius + 6.0) {
					int rim = Math.max(1, Mth.floor((1.0 - (distance - radius) / 6.0) * 4.0 + 0.5));
					adjustment = Math.max(adjustment, rim);
					features.add(Feature.CRATER_RIM);
				}
			}
		}
		return new CraterResult(adjustment, features);
	}

	/**
	 * Short straight ridges on a grid turned 45 degrees, using x+z and x-z as coordinates; each
	 * selected cell has one ridge raised by one block.
	 */
	private static RidgeResult ridgeProfile(PositionalRandomFactory randoms, int blockX, int blockZ) {
		int diagonalA = blockX + blockZ;
		int diagonalB = blockX - blockZ;
		int ridgeX = Math.floorDiv(diagonalA, RIDGE_CELL_SIZE);
		int ridgeZ = Math.floorDiv(diagonalB, RIDGE_CELL_SIZE);
		// Only one cell in 23 of the diagonal grid gets a ridge.
		if (randomInt(randoms, ridgeX, ridgeZ, 31, 23) != 0) {
			return RidgeResult.none();
		}

		// floorMod keeps local offsets in 0 to 27 for negative coordinates too.
		int localA = Math.floorMod(diagonalA, RIDGE_CELL_SIZE);
		int localB = Math.floorMod(diagonalB, RIDGE_CELL_SIZE);
		boolean followsA = randomInt(randoms, ridgeX, ridgeZ, 32, 2) == 0;
		// The ridge runs along one diagonal, chosen at random, so distance is measured on the
		// other.
		int crossAxis = followsA ? localB : localA;
		// The ridge line lies 7 to 20 blocks across the cell, clear of the cell edges.
		int center = 7 + randomInt(randoms, ridgeX, ridgeZ, 33, 14);
		// Wobble of ±1.5 bends the ridge line block by block.
		double wobble = (unitNoise(randoms, blockX, blockZ, 10, 34) - 0.5) * 3.0;
		// Blocks within 2.4 of the wobbled line count, a band about five blocks wide.
		if (Math.abs(crossAxis - center + wobble) > 2.4) {
			return RidgeResult.none();
		}
		return new RidgeResult(1, EnumSet.of(Feature.RIDGE));
	}

	/**
	 * Returns 0 for no ice, or a positive depth. Lakebeds and dry channels first try a per-block
	 * chance (1 in 13 and 1 in 31), then round pockets on 48-block cells are checked, and the
	 * first pocket hit ends the search.
	 */
	private static int icePocketDepth(PositionalRandomFactory randoms, int blockX, int blockZ, EnumSet<Feature> features) {
		// These per-block chances are salted by x and z alone, so one column gets the same answer
		// every time.
		if (features.contains(Feature.LAKEBED) && randomInt(randoms, blockX, blockZ, 46, 13) == 0) {
			return 1;
		}
		if (features.contains(Feature.DRY_CHANNEL) && randomInt(randoms, blockX, blockZ, 47, 31) == 0) {
			return 1;
		}
		// A quarter of cells hold a pocket, centered 12 to 35 blocks in with radius 4 to 10; the
		// 3×3 scan covers pockets that cross cell edges.
		int cellX = Math.floorDiv(blockX, ICE_CELL_SIZE);
		int cellZ = Math.floorDiv(blockZ, ICE_CELL_SIZE);
		for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
			for (int offsetX = -1; offsetX <= 1; offsetX++) {
				int iceCellX = cellX + offsetX;
				int iceCellZ = cellZ + offsetZ;
				if (randomInt(randoms, iceCellX, iceCellZ, 41, 4) != 0) {
					continue;
				}

				int centerX = iceCellX * ICE_CELL_SIZE + 12
						+ randomInt(randoms, iceCellX, iceCellZ, 42, 24);
				int centerZ = iceCellZ * ICE_CELL_SIZE + 12
						+ randomInt(randoms, iceCellX, iceCellZ, 43, 24);
				int radius = 4 + randomInt(randoms, iceCellX, iceCellZ, 44, 7);
				// Pockets in any crater return 2, all others 1; callers shown here only check that
				// the value is positive.
				if (Math.hypot(blockX - centerX, blockZ - centerZ) < radius) {
					return !features.contains(Feature.SMALL_CRATER)
							&& !features.contains(Feature.LARGE_CRATER)
							? 1
							: 2;
				}
			}
		}
		return 0;
	}

	/**
	 * Later checks override earlier ones, so priority goes from the bottom up: dune regolith,
	 * large-crater rock, escarpment and rift-floor stone, highland basalt, channel stone, then the
	 * regolith default. Ice in a crater returns before any of them, and an iron-oxide patch may
	 * replace the result last.
	 */
	private static Material surfaceMaterial(PositionalRandomFactory randoms, int blockX, int blockZ, EnumSet<Feature> features, int iceDepth) {
		// A crater holding an ice pocket gets exposed ice on its surface.
		if (iceDepth > 0
				&& (features.contains(Feature.SMALL_CRATER) || features.contains(Feature.LARGE_CRATER))) {
			return Material.ICE_ORE;
		}

		Material surface = Material.REGOLITH;
		if (features.contains(Feature.DRY_CHANNEL) || features.contains(Feature.LAKEBED)) {
			surface = Material.STONE;
		}
		if (features.contains(Feature.RIDGE)
				|| features.contains(Feature.MOUNTAIN_HIGHLAND)
				|| features.contains(Feature.VOLCANIC_HIGHLAND)
				|| features.contains(Feature.RIFT_RIM)
				|| features.contains(Feature.SHIELD_VOLCANO)
				|| features.contains(Feature.VOLCANO_SUMMIT)
				|| features.contains(Feature.CRATER_RIM)) {
			surface = Material.BASALT;
		}
		if (features.contains(Feature.RIFT_FLOOR)) {
			surface = Material.STONE;
		}
		if (features.contains(Feature.ESCARPMENT)) {
			surface = Material.STONE;
		}
		// Large craters show basalt inside volcanic highlands and stone elsewhere, whatever the
		// escarpment or rim choice was.
		if (features.contains(Feature.LARGE_CRATER)) {
			surface = features.contains(Feature.VOLCANIC_HIGHLAND) ? Material.BASALT : Material.STONE;
		}
		// Dunes put regolith back only outside highlands, rift floors and craters.
		if (features.contains(Feature.DUNE_FIELD)
				&& !features.contains(Feature.VOLCANIC_HIGHLAND)
				&& !features.contains(Feature.MOUNTAIN_HIGHLAND)
				&& !features.contains(Feature.RIFT_FLOOR)
				&& !features.contains(Feature.SMALL_CRATER)
				&& !features.contains(Feature.LARGE_CRATER)) {
			surface = Material.REGOLITH;
		}

		// Volcanic highlands and rift floors never get iron-oxide patches.
		if (features.contains(Feature.VOLCANIC_HIGHLAND)
				|| features.contains(Feature.RIFT_FLOOR)) {
			return surface;
		}
		// Patches come 1 in 23 on wet-looking ground and 1 in 127 elsewhere, chosen per column.
		boolean ironPatch = features.contains(Feature.DRY_CHANNEL) || features.contains(Feature.LAKEBED)
				? randomInt(randoms, blockX, blockZ, CHANNEL_IRON_SALT, 23) == 0
				: randomInt(randoms, blockX, blockZ, SURFACE_IRON_SALT, 127) == 0;
		if (ironPatch) {
			// Adds a flag to the caller's set, which then ends up in the Column's features.
			features.add(Feature.IRON_OXIDE_PATCH);
			return Material.IRON_OXIDE;
		}
		return surface;
	}

	/**
	 * Picks the layer under the surface by first match, not by override. Channels and lakebeds
	 * give stone before highlands are checked, unlike surfaceMaterial, where basalt would win.
	 */
	private static Material subsurfaceMaterial(EnumSet<Feature> features, Material surfaceMaterial) {
		// Under an iron patch the layer goes back to what the ground type would have given.
		if (surfaceMaterial == Material.IRON_OXIDE) {
			return features.contains(Feature.DRY_CHANNEL) || features.contains(Feature.LAKEBED)
					? Material.STONE
					: Material.REGOLITH;
		}
		// When neither dune nor highland rules apply, the fallback is regolith, for plain ground
		// and small craters.
		if (features.contains(Feature.DRY_CHANNEL) || features.contains(Feature.LAKEBED)) {
			return Material.STONE;
		}
		if (features.contains(Feature.DUNE_FIELD)
				&& !features.contains(Feature.VOLCANIC_HIGHLAND)
				&& !features.contains(Feature.MOUNTAIN_HIGHLAND)
				&& !features.contains(Feature.RIFT_FLOOR)
				&& !features.contains(Feature.SMALL_CRATER)
				&& !features.contains(Feature.LARGE_CRATER)) {
			return Material.REGOLITH;
		}
		if (features.contains(Feature.RIDGE)
				|| features.contains(Feature.MOUNTAIN_HIGHLAND)
				|| features.contains(Feature.VOLCANIC_HIGHLAND)
				|| features.contains(Feature.RIFT_RIM)
				|| features.contains(Feature.SHIELD_VOLCANO)
				|| features.contains(Feature.VOLCANO_SUMMIT)
				|| features.contains(Feature.CRATER_RIM)) {
			return Material.BASALT;
		}
		if (features.contains(Feature.RIFT_FLOOR)) {
			return Material.BASALT;
		}
		if (features.contains(Feature.ESCARPMENT) || features.contains(Feature.LARGE_CRATER)) {
			return Material.STONE;
		}
		return Material.REGOLITH;
	}

	/**
	 * Bottom layer, y 32 to 43: basalt under volcanic or rift terrain, stone elsewhere.
	 */
	private static Material deepBasementMaterial(Column column) {
		return column.features().contains(Feature.MOUNTAIN_HIGHLAND)
				|| column.features().contains(Feature.VOLCANIC_HIGHLAND)
				|| column.features().contains(Feature.SHIELD_VOLCANO)
				|| column.features().contains(Feature.RIFT_FLOOR)
				|| column.features().contains(Feature.VOLCANO_SUMMIT)
				? Material.BASALT
				: Material.STONE;
	}

	/**
	 * Middle band; it also depends on volcanic terrain but leaves out VOLCANO_SUMMIT, unlike
	 * deepBasementMaterial.
	 */
	private static Material middleMaterial(Column column) {
		return column.features().contains(Feature.MOUNTAIN_HIGHLAND)
				|| column.features().contains(Feature.VOLCANIC_HIGHLAND)
				|| column.features().contains(Feature.SHIELD_VOLCANO)
				|| column.features().contains(Feature.RIFT_FLOOR)
				? Material.BASALT
				: Material.STONE;
	}

	/**
	 * Tries ores in a fixed order, ice, then iron oxide, copper, redstone, each gated by column
	 * features and depth. Each tier has a rare scattered chance, then a higher chance on blocks
	 * next to a void, then a 3D noise pocket. The first hit wins, and null leaves the base
	 * material.
	 */
	private static Material oreMaterialAt(PositionalRandomFactory randoms, ColumnCache cache, Column column, int blockX, int y, int blockZ) {
		// Depth counts from the surface; the top three blocks under it never hold ore.
		int depth = column.surfaceY() - y;
		if (depth < 4) {
			return null;
		}
		// These flags come from the column's own features and do not change with y.
		boolean waterRich = column.features().contains(Feature.LAKEBED)
				|| column.features().contains(Feature.DRY_CHANNEL)
				|| column.features().contains(Feature.LARGE_CRATER);
		boolean ironRich = column.features().contains(Feature.LAKEBED)
				|| column.features().contains(Feature.DRY_CHANNEL)
				|| column.features().contains(Feature.RIFT_FLOOR);
		boolean volcanicRich = column.features().contains(Feature.MOUNTAIN_HIGHLAND)
				|| column.features().contains(Feature.VOLCANIC_HIGHLAND)
				|| column.features().contains(Feature.SHIELD_VOLCANO)
				|| column.features().contains(Feature.RIFT_FLOOR);
		boolean deepVolcanicRich = column.features().contains(Feature.MOUNTAIN_HIGHLAND)
				|| column.features().contains(Feature.VOLCANIC_HIGHLAND)
				|| column.features().contains(Feature.RIFT_FLOOR);
		// The void-neighbour scan calls six subsurface-feature checks, so it runs at most once per
		// call and later tiers reuse its result.
		boolean checkedExposedVoidWall = false;
		boolean exposedVoidWall = false;

		// The salt mixes in y, so each height in a column gets its own draw: 1 in 53.
		if (waterRich && depth >= 6 && depth <= 34
				&& randomInt(randoms, blockX, blockZ, 500 + y, 53) == 0) {
			return Material.ICE_ORE;
		}
		if (waterRich && depth >= 6 && depth <= 34) {
			// The first scan is forced because no earlier tier could have run it.
			exposedVoidWall = exposedVoidWall(randoms, cache, column, blockX, y, blockZ, depth, true, exposedVoidWall);
			checkedExposedVoidWall = true;
			if ((exposedVoidWall && randomInt(randoms, blockX, blockZ, 570 + y, 8) == 0)
					|| orePocket(randoms, blockX, y, blockZ, 590, 0.83)) {
				return Material.ICE_ORE;
			}
		}
		if (ironRich && depth >= 5 && depth <= 34
				&& randomInt(randoms, blockX, blockZ, 520 + y, 47) == 0) {
			return Material.IRON_OXIDE;
		}
		if (ironRich && depth >= 5 && depth <= 34) {
			// Runs the scan only if the ice tier skipped it; otherwise the stored value is reused.
			exposedVoidWall = exposedVoidWall(randoms, cache, column, blockX, y, blockZ, depth, !checkedExposedVoidWall, exposedVoidWall);
			checkedExposedVoidWall = true;
			if ((exposedVoidWall && randomInt(randoms, blockX, blockZ, 580 + y, 7) == 0)
					|| orePocket(randoms, blockX, y, blockZ, 591, 0.82)) {
				return Material.IRON_OXIDE;
			}
		}
		// Copper needs depth 16 or more with no upper limit, aside from the 72-block cap on the
		// void-wall bonus.
		if (volcanicRich && depth >= 16
				&& randomInt(randoms, blockX, blockZ, 540 + y, 181) == 0) {
			return Material.COPPER_ORE;
		}
		if (volcanicRich && depth >= 16) {
			exposedVoidWall = exposedVoidWall(randoms, cache, column, blockX, y, blockZ, depth, !checkedExposedVoidWall, exposedVoidWall);
			checkedExposedVoidWall = true;
			if ((exposedVoidWall && randomInt(randoms, blockX, blockZ, 581 + y, 6) == 0)
					|| orePocket(randoms, blockX, y, blockZ, 592, 0.84)) {
				return Material.COPPER_ORE;
			}
		}
		// Redstone is rarest (1 in 223 scattered) and only in highland or rift columns 24 or more
		// blocks deep.
		if (deepVolcanicRich && depth >= 24
				&& randomInt(randoms, blockX, blockZ, 560 + y, 223) == 0) {
			return Material.REDSTONE_ORE;
		}
		if (deepVolcanicRich && depth >= 24) {
			exposedVoidWall = exposedVoidWall(randoms, cache, column, blockX, y, blockZ, depth, !checkedExposedVoidWall, exposedVoidWall);
			if ((exposedVoidWall && randomInt(randoms, blockX, blockZ, 582 + y, 10) == 0)
					|| orePocket(randoms, blockX, y, blockZ, 593, 0.88)) {
				return Material.REDSTONE_ORE;
			}
		}
		return null;
	}

	/**
	 * Returns the stored value when a scan has already run; otherwise scans, limited to depths of
	 * 72 or less.
	 */
	private static boolean exposedVoidWall(PositionalRandomFactory randoms, ColumnCache cache, Column column, int blockX, int y, int blockZ, int depth, boolean shouldCheck, boolean currentValue) {
		if (!shouldCheck) {
			return currentValue;
		}
		// Below depth 72 the void-wall bonus is off, though noise pockets still apply.
		return depth <= 72 && isAdjacentToSubsurfaceVoid(randoms, cache, column, blockX, y, blockZ);
	}

	/**
	 * Basalt pockets come from 3D noise flattened vertically (48×18×48) anywhere below y 56, and
	 * at any height in escarpment, highland or rift columns.
	 */
	private static boolean isBasalt(PositionalRandomFactory randoms, Column column, int blockX, int y, int blockZ) {
		boolean volcanicBand = y <= 55
				|| column.features().contains(Feature.ESCARPMENT)
				|| column.features().contains(Feature.MOUNTAIN_HIGHLAND)
				|| column.features().contains(Feature.VOLCANIC_HIGHLAND)
				|| column.features().contains(Feature.RIFT_FLOOR)
				|| column.features().contains(Feature.RIFT_RIM);
		// Noise lies in [-1, 1), so 0.34 keeps roughly the top third of its range.
		return volcanicBand && valueNoise3d(randoms, blockX, y, blockZ, 48, 18, 48, BASALT_SALT) > 0.34;
	}

	/**
	 * Ellipsoid caves, at most one per 48-block cell; the 3×3 scan covers caves that spill in from
	 * neighbours, since centers sit up to 39 blocks in and radii reach 12.
	 */
	private static boolean isChamber(PositionalRandomFactory randoms, Column column, int blockX, int y, int blockZ) {
		int cellSize = 48;
		int cellX = Math.floorDiv(blockX, cellSize);
		int cellZ = Math.floorDiv(blockZ, cellSize);
		// Wet or volcanic columns raise the cell chance from 3 in 7 to 5 in 7. The bonus depends
		// on the column being tested, not the cave's cell.
		int regionBonus = column.features().contains(Feature.LAKEBED)
				|| column.features().contains(Feature.DRY_CHANNEL)
				|| column.features().contains(Feature.RIFT_FLOOR)
				|| column.features().contains(Feature.MOUNTAIN_HIGHLAND)
				|| column.features().contains(Feature.VOLCANIC_HIGHLAND)
				? 2
				: 0;
		for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
			for (int offsetX = -1; offsetX <= 1; offsetX++) {
				int chamberCellX = cellX + offsetX;
				int chamberCellZ = cellZ + offsetZ;
				if (randomInt(randoms, chamberCellX, chamberCellZ, 401, 7) > 2 + regionBonus) {
					continue;
				}
				// Center lies 9 to 39 blocks into the cell on each axis.
				int centerX = chamberCellX * cellSize + 9
						+ randomInt(randoms, chamberCellX, chamberCellZ, 402, 31);
				int centerZ = chamberCellZ * cellSize + 9
						+ randomInt(randoms, chamberCellX, chamberCellZ, 403, 31);
				// Center height 42 to 67, pulled down to 10 under this column's surface; a cave
				// that would end up at or below y 37 is skipped.
				int centerYBase = 42 + randomInt(randoms, chamberCellX, chamberCellZ, 404, 26);
				int centerY = Math.min(centerYBase, column.surfaceY() - 10);
				if (centerY <= 37) {
					continue;
				}
				// Radii of 5 to 11 along x, 5 to 12 along z and 2 to 5 vertically make flat, wide
				// rooms.
				int radiusX = 5 + randomInt(randoms, chamberCellX, chamberCellZ, 405, 7);
				int radiusZ = 5 + randomInt(randoms, chamberCellX, chamberCellZ, 406, 8);
				int radiusY = 2 + randomInt(randoms, chamberCellX, chamberCellZ, 407, 4);
				if (ellipsoidContains(blockX, y, blockZ, centerX, centerY, centerZ, radiusX, radiusY, radiusZ)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Long lava-tube tunnels, one per 96-block cell, only in volcanic, mountain or rift columns;
	 * each runs straight along x or z with a sine wobble.
	 */
	private static boolean isVolcanicTube(PositionalRandomFactory randoms, Column column, int blockX, int y, int blockZ) {
		if (!column.features().contains(Feature.MOUNTAIN_HIGHLAND)
				&& !column.features().contains(Feature.VOLCANIC_HIGHLAND)
				&& !column.features().contains(Feature.SHIELD_VOLCANO)
				&& !column.features().contains(Feature.RIFT_FLOOR)) {
			return false;
		}
		// Stricter than the general window: tubes keep at least seven blocks of roof.
		if (y <= 35 || y >= column.surfaceY() - 7) {
			return false;
		}
		// Only the block's own cell is checked, so a tube stops at its cell's edge.
		int cellX = Math.floorDiv(blockX, 96);
		int cellZ = Math.floorDiv(blockZ, 96);
		boolean eastWest = randomInt(randoms, cellX, cellZ, 421, 2) == 0;
		// The tube is centered at y 44 to 61 and spans ±3 in height, 7 blocks tall.
		int centerY = 44 + randomInt(randoms, cellX, cellZ, 422, 18);
		if (Math.abs(y - centerY) > 3) {
			return false;
		}
		// Cross position sits 28 to 67 blocks into the cell, plus a wobble of ±5; |offset| ≤ 4
		// makes the tube 9 blocks wide.
		if (eastWest) {
			int centerZ = cellZ * 96 + 28 + randomInt(randoms, cellX, cellZ, 423, 40)
					+ Mth.floor(Math.sin(blockX / 27.0 + cellZ) * 5.0 + 0.5);
			return Math.abs(blockZ - centerZ) <= 4;
		}
		int centerX = cellX * 96 + 28 + randomInt(randoms, cellX, cellZ, 424, 40)
				+ Mth.floor(Math.sin(blockZ / 29.0 + cellX) * 5.0 + 0.5);
		return Math.abs(blockX - centerX) <= 4;
	}

	/**
	 * Narrow winding galleries on 128-block cells, 5 blocks tall and 5 wide, each along x or z.
	 */
	private static boolean isMiningGallery(PositionalRandomFactory randoms, Column column, int blockX, int y, int blockZ) {
		if (y <= 37 || y >= column.surfaceY() - 8) {
			return false;
		}
		int cellSize = 128;
		int cellX = Math.floorDiv(blockX, cellSize);
		int cellZ = Math.floorDiv(blockZ, cellSize);
		int regionBonus = column.features().contains(Feature.MOUNTAIN_HIGHLAND)
				|| column.features().contains(Feature.VOLCANIC_HIGHLAND)
				|| column.features().contains(Feature.SHIELD_VOLCANO)
				|| column.features().contains(Feature.RIFT_FLOOR)
				|| column.features().contains(Feature.LAKEBED)
				|| column.features().contains(Feature.DRY_CHANNEL)
				? 2
				: 0;
		for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
			for (int offsetX = -1; offsetX <= 1; offsetX++) {
				int galleryCellX = cellX + offsetX;
				int galleryCellZ = cellZ + offsetZ;
				// Base chance is 2 in 9 per cell, raised to 4 in 9 in volcanic, rift or wet
				// columns.
				if (randomInt(randoms, galleryCellX, galleryCellZ, 441, 9) > 1 + regionBonus) {
					continue;
				}
				boolean eastWest = randomInt(randoms, galleryCellX, galleryCellZ, 442, 2) == 0;
				// Height 47 to 76, pulled down to 12 under the surface.
				int centerYBase = 47 + randomInt(randoms, galleryCellX, galleryCellZ, 443, 30);
				int centerY = Math.min(centerYBase, column.surfaceY() - 12);
				// Only cells whose gallery height band includes y go on to the position test.
				if (Math.abs(y - centerY) > 2) {
					continue;
				}
				// The first cell that gets this far decides the result on the spot; later cells
				// are not looked at.
				if (eastWest) {
					int centerZ = galleryCellZ * cellSize + 24
							+ randomInt(randoms, galleryCellX, galleryCellZ, 444, 80)
							+ Mth.floor(Math.sin(blockX / 19.0 + galleryCellZ) * 3.0 + 0.5);
					return Math.abs(blockZ - centerZ) <= 2;
				}
				int centerX = galleryCellX * cellSize + 24
						+ randomInt(randoms, galleryCellX, galleryCellZ, 445, 80)
						+ Mth.floor(Math.sin(blockZ / 21.0 + galleryCellX) * 3.0 + 0.5);
				return Math.abs(blockX - centerX) <= 2;
			}
		}
		return false;
	}

	private static boolean isMineEntrance(PositionalRandomFactory randoms, Column column, int blockX, int y, int blockZ) {
		return isMineEntrance(randoms, null, column, blockX, y, blockZ);
	}

	/**
	 * Scans every chunk whose entrance could reach this block. Entrance tunnels run from 2 blocks
	 * before their start z to 36 blocks after, and at most 8 blocks to either side in x, which
	 * sets the chunk window.
	 */
	private static boolean isMineEntrance(PositionalRandomFactory randoms, ColumnCache cache, Column column, int blockX, int y, int blockZ) {
		if (y <= 35 || y > column.surfaceY()) {
			return false;
		}
		// x ±8 covers a side branch of 7 plus a wobble of 1; z -36 to +2 covers the end room and
		// the two steps before the mouth.
		int minChunkX = Math.floorDiv(blockX - 8, TERRAIN_CHUNK_SIZE);
		int maxChunkX = Math.floorDiv(blockX + 8, TERRAIN_CHUNK_SIZE);
		int minChunkZ = Math.floorDiv(blockZ - 36, TERRAIN_CHUNK_SIZE);
		int maxChunkZ = Math.floorDiv(blockZ + 2, TERRAIN_CHUNK_SIZE);
		for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
			for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
				// Every candidate entrance is rebuilt from its chunk coordinates; none are stored.
				MineEntrance entrance = mineEntranceForChunk(randoms, chunkX, chunkZ);
				if (entrance != null && mineEntranceContains(randoms, cache, entrance, blockX, y, blockZ, true)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Material mineEntranceOreMaterialAt(PositionalRandomFactory randoms, int blockX, int y, int blockZ) {
		return mineEntranceOreMaterialAt(randoms, null, blockX, y, blockZ);
	}

	/**
	 * Same chunk window as isMineEntrance; returns the first ore found among nearby entrances.
	 */
	private static Material mineEntranceOreMaterialAt(PositionalRandomFactory randoms, ColumnCache cache, int blockX, int y, int blockZ) {
		if (y <= 35) {
			return null;
		}
		int minChunkX = Math.floorDiv(blockX - 8, TERRAIN_CHUNK_SIZE);
		int maxChunkX = Math.floorDiv(blockX + 8, TERRAIN_CHUNK_SIZE);
		int minChunkZ = Math.floorDiv(blockZ - 36, TERRAIN_CHUNK_SIZE);
		int maxChunkZ = Math.floorDiv(blockZ + 2, TERRAIN_CHUNK_SIZE);
		for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
			for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
				MineEntrance entrance = mineEntranceForChunk(randoms, chunkX, chunkZ);
				if (entrance == null) {
					continue;
				}
				Material material = mineEntranceOreMaterialAt(randoms, cache, entrance, blockX, y, blockZ);
				if (material != null) {
					return material;
				}
			}
		}
		return null;
	}

	/**
	 * Chunk (1, 0) always gets an entrance; every other chunk has a 1 in 11 chance.
	 */
	private static MineEntrance mineEntranceForChunk(PositionalRandomFactory randoms, int chunkX, int chunkZ) {
		// Matches chunk x 1 and chunk z 0 exactly.
		boolean starterMine = chunkX == 1 && chunkZ == 0;
		if (!starterMine && randomInt(randoms, chunkX, chunkZ, 51, 11) != 0) {
			return null;
		}
		// The mouth sits 5 to 11 blocks into the chunk on x and 3 to 6 on z.
		return new MineEntrance(
				chunkX * TERRAIN_CHUNK_SIZE + 5 + randomInt(randoms, chunkX, chunkZ, 52, 7),
				chunkZ * TERRAIN_CHUNK_SIZE + 3 + randomInt(randoms, chunkX, chunkZ, 53, 4));
	}

	/**
	 * Traces an entrance tunnel heading toward +z. Its floor sinks as it goes; it opens 5 wide for
	 * the first four steps and 3 wide after; two side branches lead off; a 7×5 room sits at its
	 * end. With openToSurface, main-tunnel blocks count from the floor up to the local surface;
	 * without it, only a four-block-high space counts.
	 */
	private static boolean mineEntranceContains(PositionalRandomFactory randoms, ColumnCache cache, MineEntrance entrance, int blockX, int y, int blockZ, boolean openToSurface) {
		// The tunnel starts from the surface at its mouth, so each check samples that column; the
		// cache keeps this cheap across many blocks.
		int entrySurfaceY = DEFAULT.sample(randoms, cache, entrance.x(), entrance.z()).surfaceY();
		int lastFloorY = entrySurfaceY;
		int lastCenterX = entrance.x();
		int lastZ = entrance.z();
		for (int step = -2; step < 32; step++) {
			int z = entrance.z() + step;
			// A round of sin×1.2 shifts the centerline by -1, 0 or 1 block.
			int centerX = entrance.x() + (int) Math.round(Math.sin(step / 2.0) * 1.2);
			// Steps run -2 to 31, so the floor drops up to 20 blocks below the entry surface.
			int floorY = mineEntranceFloorY(entrySurfaceY, step);
			// Steps -2 to 1 are 5 blocks wide (±2), the rest 3 wide (±1).
			int openWidth = step < 2 ? 2 : 1;
			if (blockZ == z && Math.abs(blockX - centerX) <= openWidth) {
				// With openToSurface the upper limit is this block's own surface height, which
				// samples another column.
				if (y >= floorY && y <= (openToSurface ? DEFAULT.sample(randoms, cache, blockX, blockZ).surfaceY() : floorY + 3)) {
					return true;
				}
			}
			// Steps 14 and 23 each get a branch leading to one side, picked per entrance and step.
			if (step == 14 || step == 23) {
				int side = randomInt(randoms, entrance.x(), entrance.z(), 57 + step, 2) == 0 ? -1 : 1;
				for (int sideStep = 1; sideStep <= 6; sideStep++) {
					// Branch blocks run 2 to 7 blocks from the centerline, 4 high, only on that
					// step's z row.
					int x = centerX + side * (sideStep + 1);
					if (blockX == x && blockZ == z && y >= floorY && y <= floorY + 3) {
						return true;
					}
				}
			}
			lastFloorY = floorY;
			lastCenterX = centerX;
			lastZ = z;
		}
		// End room: ±3 around the last centerline, z 1 to 5 past the last step, 4 high above the
		// last floor.
		return blockX >= lastCenterX - 3
				&& blockX <= lastCenterX + 3
				&& blockZ >= lastZ + 1
				&& blockZ <= lastZ + 5
				&& y >= lastFloorY
				&& y <= lastFloorY + 3;
	}

	/**
	 * Follows the same tunnel trace as mineEntranceContains but only for floor blocks: deeper
	 * tunnel floors get scattered ice and iron, outer branch blocks get more, and the end room has
	 * one ice and one iron block.
	 */
	private static Material mineEntranceOreMaterialAt(PositionalRandomFactory randoms, ColumnCache cache, MineEntrance entrance, int blockX, int y, int blockZ) {
		int entrySurfaceY = DEFAULT.sample(randoms, cache, entrance.x(), entrance.z()).surfaceY();
		int lastFloorY = entrySurfaceY;
		int lastCenterX = entrance.x();
		int lastZ = entrance.z();
		for (int step = -2; step < 32; step++) {
			int z = entrance.z() + step;
			int centerX = entrance.x() + (int) Math.round(Math.sin(step / 2.0) * 1.2);
			int floorY = mineEntranceFloorY(entrySurfaceY, step);
			// The check uses the closed 4-high shape, so only real tunnel floor blocks can hold
			// ore, not surface shafts.
			if (blockZ == z && y == floorY && mineEntranceContains(randoms, cache, entrance, blockX, y, blockZ, false)) {
				// Past step 8 ice comes 1 in 9; past step 12 what is left gets iron 1 in 11.
				if (step > 8 && randomInt(randoms, blockX, blockZ, 54, 9) == 0) {
					return Material.ICE_ORE;
				}
				if (step > 12 && randomInt(randoms, blockX, blockZ, 55, 11) == 0) {
					return Material.IRON_OXIDE;
				}
			}
			if (step == 14 || step == 23) {
				int side = randomInt(randoms, entrance.x(), entrance.z(), 57 + step, 2) == 0 ? -1 : 1;
				for (int sideStep = 1; sideStep <= 6; sideStep++) {
					int x = centerX + side * (sideStep + 1);
					// Only the outer three branch blocks, 1 in 3 each: even sideSteps give ice,
					// odd ones iron.
					if (blockX == x && blockZ == z && y == floorY && sideStep >= 4
							&& randomInt(randoms, blockX, blockZ, 58, 3) == 0) {
						return sideStep % 2 == 0 ? Material.ICE_ORE : Material.IRON_OXIDE;
					}
				}
			}
			lastFloorY = floorY;
			lastCenterX = centerX;
			lastZ = z;
		}
		// Two fixed deposits on the room floor, two blocks left (ice) and right (iron) of the
		// center, on the fifth row past the last step.
		if (y == lastFloorY && blockZ == lastZ + 4) {
			if (blockX == lastCenterX - 2) {
				return Material.ICE_ORE;
			}
			if (blockX == lastCenterX + 2) {
				return Material.IRON_OXIDE;
			}
		}
		return null;
	}

	/**
	 * Step 1 gives floor(1.3)=1 block down and step 31 gives floor(20.8)=20; steps -2 and -1 are
	 * held at the entry level. No floor drops below y 37.
	 */
	private static int mineEntranceFloorY(int entrySurfaceY, int step) {
		return Math.max(MIN_Y + 37, entrySurfaceY - Math.max(0, Mth.floor((step + 1) * 0.65)));
	}

	/**
	 * Thin vertical crack sheets in rift columns, where |sin(0.17x+0.06z)| is close to zero; one
	 * in three 8×8 patches skips them, which breaks the sheets up.
	 */
	private static boolean isRiftFracture(PositionalRandomFactory randoms, Column column, int blockX, int y, int blockZ) {
		if (!column.features().contains(Feature.RIFT_FLOOR) && !column.features().contains(Feature.RIFT_RIM)) {
			return false;
		}
		if (y <= 34 || y >= column.surfaceY() - 4) {
			return false;
		}
		// The sine zeroes repeat about every 18.5 blocks along x; below 0.035 gives sheets about a
		// block thick.
		double wave = Math.abs(Math.sin(blockX * 0.17 + blockZ * 0.06));
		return wave < 0.035 && randomInt(randoms, Math.floorDiv(blockX, 8), Math.floorDiv(blockZ, 8), 431, 3) != 0;
	}

	/**
	 * Checks the six face neighbours. It uses this column's surface height and features for all of
	 * them rather than sampling the neighbour columns.
	 */
	private static boolean isAdjacentToSubsurfaceVoid(PositionalRandomFactory randoms, ColumnCache cache, Column column, int blockX, int y, int blockZ) {
		return subsurfaceFeatureAtInternal(randoms, cache, column, blockX + 1, y, blockZ) != SubsurfaceFeature.NONE
				|| subsurfaceFeatureAtInternal(randoms, cache, column, blockX - 1, y, blockZ) != SubsurfaceFeature.NONE
				|| subsurfaceFeatureAtInternal(randoms, cache, column, blockX, y, blockZ + 1) != SubsurfaceFeature.NONE
				|| subsurfaceFeatureAtInternal(randoms, cache, column, blockX, y, blockZ - 1) != SubsurfaceFeature.NONE
				|| subsurfaceFeatureAtInternal(randoms, cache, column, blockX, y + 1, blockZ) != SubsurfaceFeature.NONE
				|| subsurfaceFeatureAtInternal(randoms, cache, column, blockX, y - 1, blockZ) != SubsurfaceFeature.NONE;
	}

	/**
	 * Thresholds of 0.82 to 0.88 keep only the top few percent of the noise, giving small
	 * scattered pockets.
	 */
	private static boolean orePocket(PositionalRandomFactory randoms, int blockX, int y, int blockZ, int salt, double threshold) {
		return valueNoise3d(randoms, blockX, y, blockZ, 10, 8, 10, salt) > threshold;
	}

	/**
	 * Reduces the feature set to one landform by fixed priority: volcano, then rift, craters,
	 * water features, highlands, dunes, escarpment, ridge, then plains. IRON_OXIDE_PATCH and
	 * ICE_DEPOSIT never pick a landform.
	 */
	private static Landform landform(EnumSet<Feature> features) {
		if (features.contains(Feature.VOLCANO_CALDERA)) {
			return Landform.VOLCANO_CALDERA;
		}
		if (features.contains(Feature.VOLCANO_SUMMIT)) {
			return Landform.VOLCANO_SUMMIT;
		}
		if (features.contains(Feature.SHIELD_VOLCANO)) {
			return Landform.SHIELD_VOLCANO;
		}
		if (features.contains(Feature.RIFT_FLOOR)) {
			return Landform.RIFT_FLOOR;
		}
		if (features.contains(Feature.RIFT_RIM)) {
			return Landform.RIFT_RIM;
		}
		if (features.contains(Feature.LARGE_CRATER)) {
			return Landform.LARGE_CRATER;
		}
		if (features.contains(Feature.SMALL_CRATER)) {
			return Landform.SMALL_CRATER;
		}
		if (features.contains(Feature.CRATER_RIM)) {
			return Landform.CRATER_RIM;
		}
		if (features.contains(Feature.LAKEBED)) {
			return Landform.LAKEBED;
		}
		if (features.contains(Feature.DRY_CHANNEL)) {
			return Landform.DRY_CHANNEL;
		}
		if (features.contains(Feature.MOUNTAIN_HIGHLAND)) {
			return Landform.MOUNTAIN_HIGHLAND;
		}
		if (features.contains(Feature.VOLCANIC_HIGHLAND)) {
			return Landform.VOLCANIC_HIGHLAND;
		}
		if (features.contains(Feature.DUNE_FIELD)) {
			return Landform.DUNE_FIELD;
		}
		if (features.contains(Feature.ESCARPMENT)) {
			return Landform.ESCARPMENT;
		}
		if (features.contains(Feature.RIDGE)) {
			return Landform.RIDGE;
		}
		return Landform.PLAINS;
	}

	/**
	 * Adds the per-world offset so named features keep their layout relative to each other while
	 * the whole layout moves per world.
	 */
	private static int anchorX(PositionalRandomFactory randoms, int baseX) {
		return baseX + worldOffset(randoms, WORLD_OFFSET_X_SALT);
	}

	private static int anchorZ(PositionalRandomFactory randoms, int baseZ) {
		return baseZ + worldOffset(randoms, WORLD_OFFSET_Z_SALT);
	}

	/**
	 * The draw is always at cell (0, 0), so every block gets the same offset: a bound of 513 gives
	 * 0 to 512, then minus 256.
	 */
	private static int worldOffset(PositionalRandomFactory randoms, int salt) {
		return randomInt(randoms, 0, 0, salt, WORLD_OFFSET_RADIUS * 2 + 1) - WORLD_OFFSET_RADIUS;
	}

	/**
	 * 1 at the center, falling in a straight line to 0 at the edge and clamped there. A point half
	 * a radius out along x gives 0.5.
	 */
	private static double ellipseStrength(int blockX, int blockZ, double centerX, double centerZ, double radiusX, double radiusZ) {
		double dx = (blockX - centerX) / radiusX;
		double dz = (blockZ - centerZ) / radiusZ;
		double distance = Math.sqrt(dx * dx + dz * dz);
		return Math.max(0.0, 1.0 - distance);
	}

	/**
	 * Points exactly on the surface count as inside.
	 */
	private static boolean ellipsoidContains(int blockX, int blockY, int blockZ, double centerX, double centerY, double centerZ, double radiusX, double radiusY, double radiusZ) {
		double dx = (blockX - centerX) / radiusX;
		double dy = (blockY - centerY) / radiusY;
		double dz = (blockZ - centerZ) / radiusZ;
		return dx * dx + dy * dy + dz * dz <= 1.0;
	}

	/**
	 * Maps value noise from [-1, 1) onto [0, 1).
	 */
	private static double unitNoise(PositionalRandomFactory randoms, int blockX, int blockZ, int scale, int salt) {
		return (valueNoise(randoms, blockX, blockZ, scale, salt) + 1.0) * 0.5;
	}

	/**
	 * Bilinear value noise: four random corner values on a scale-sized grid, blended with
	 * smoothstep weights.
	 */
	private static double valueNoise(PositionalRandomFactory randoms, int blockX, int blockZ, int scale, int salt) {
		int x0 = Math.floorDiv(blockX, scale);
		int z0 = Math.floorDiv(blockZ, scale);
		int x1 = x0 + 1;
		int z1 = z0 + 1;

		// floorMod keeps the fraction in range for negative coordinates. Scale 32 and x = -1 give
		// cell -1 and fraction 31/32; x = 40 gives cell 1, fraction 0.25 and weight 0.15625.
		double xBlend = smooth((double) Math.floorMod(blockX, scale) / scale);
		double zBlend = smooth((double) Math.floorMod(blockZ, scale) / scale);

		double northWest = lattice(randoms, x0, z0, salt);
		double northEast = lattice(randoms, x1, z0, salt);
		double southWest = lattice(randoms, x0, z1, salt);
		double southEast = lattice(randoms, x1, z1, salt);

		double north = Mth.lerp(xBlend, northWest, northEast);
		double south = Mth.lerp(xBlend, southWest, southEast);
		return Mth.lerp(zBlend, north, south);
	}

	/**
	 * Trilinear version: eight corners, blended along x, then z, then y.
	 */
	private static double valueNoise3d(PositionalRandomFactory randoms, int blockX, int blockY, int blockZ, int scaleX, int scaleY, int scaleZ, int salt) {
		int x0 = Math.floorDiv(blockX, scaleX);
		int y0 = Math.floorDiv(blockY, scaleY);
		int z0 = Math.floorDiv(blockZ, scaleZ);
		int x1 = x0 + 1;
		int y1 = y0 + 1;
		int z1 = z0 + 1;

		double xBlend = smooth((double) Math.floorMod(blockX, scaleX) / scaleX);
		double yBlend = smooth((double) Math.floorMod(blockY, scaleY) / scaleY);
		double zBlend = smooth((double) Math.floorMod(blockZ, scaleZ) / scaleZ);

		double northWestBottom = lattice(randoms, x0, y0, z0, salt);
		double northEastBottom = lattice(randoms, x1, y0, z0, salt);
		double southWestBottom = lattice(randoms, x0, y0, z1, salt);
		double southEastBottom = lattice(randoms, x1, y0, z1, salt);
		double northWestTop = lattice(randoms, x0, y1, z0, salt);
		double northEastTop = lattice(randoms, x1, y1, z0, salt);
		double southWestTop = lattice(randoms, x0, y1, z1, salt);
		double southEastTop = lattice(randoms, x1, y1, z1, salt);

		double northBottom = Mth.lerp(xBlend, northWestBottom, northEastBottom);
		double southBottom = Mth.lerp(xBlend, southWestBottom, southEastBottom);
		double bottom = Mth.lerp(zBlend, northBottom, southBottom);
		double northTop = Mth.lerp(xBlend, northWestTop, northEastTop);
		double southTop = Mth.lerp(xBlend, southWestTop, southEastTop);
		double top = Mth.lerp(zBlend, northTop, southTop);
		return Mth.lerp(yBlend, bottom, top);
	}

	/**
	 * The salt fills the y slot, so each salt reads its own random field from the factory.
	 */
	private static double lattice(PositionalRandomFactory randoms, int cellX, int cellZ, int salt) {
		return randoms.at(cellX, salt, cellZ).nextDouble() * 2.0 - 1.0;
	}

	/**
	 * cellY and salt share the y slot by adding them together.
	 */
	private static double lattice(PositionalRandomFactory randoms, int cellX, int cellY, int cellZ, int salt) {
		return randoms.at(cellX, cellY + salt, cellZ).nextDouble() * 2.0 - 1.0;
	}

	/**
	 * floorMod keeps the result in 0 to bound-1 even for a negative nextLong.
	 */
	private static int randomInt(PositionalRandomFactory randoms, int cellX, int cellZ, int salt, int bound) {
		return Math.floorMod(randoms.at(cellX, salt, cellZ).nextLong(), bound);
	}

	/**
	 * Smoothstep 3t²-2t³: 0, 0.5 and 1 map to themselves, with zero slope at both ends.
	 */
	private static double smooth(double value) {
		return value * value * (3.0 - 2.0 * value);
	}

	/**
	 * Result of sampling one x/z position: height, regolith depth, landform, the two top materials
	 * and every feature flag.
	 */
	public record Column(int surfaceY, int regolithDepth, Landform landform, Material surfaceMaterial,
			Material subsurfaceMaterial, Set<Feature> features) {
		/**
		 * Set.copyOf makes an unmodifiable copy, so the mutable EnumSet used while sampling cannot
		 * change the record later; it throws NullPointerException on a null set or element.
		 */
		public Column {
			features = Set.copyOf(features);
		}
	}

	/**
	 * Remembers sampled columns by packed coordinates for the caller that owns it; the backing
	 * HashMap is unsynchronized and never evicts entries.
	 */
	public static final class ColumnCache {
		private final Map<Long, Column> columns = new HashMap<>();

		private Column sample(MarsTerrainProfile profile, PositionalRandomFactory randoms, int blockX, int blockZ) {
			// sampleUncached never touches the cache, so the mapping function cannot modify the
			// map while computeIfAbsent runs.
			return columns.computeIfAbsent(columnKey(blockX, blockZ), ignored -> profile.sampleUncached(randoms, blockX, blockZ));
		}

		/**
		 * x goes in the high 32 bits and z, masked to unsigned, in the low 32, so each pair gets a
		 * distinct key: x = 1, z = -1 gives 0x00000001FFFFFFFF.
		 */
		private static long columnKey(int blockX, int blockZ) {
			return ((long) blockX << 32) ^ ((long) blockZ & 0xffffffffL);
		}
	}

	/**
	 * Combined output of terrainFeatures: summed offset, lakebed strength and merged flags.
	 */
	private record TerrainFeatures(int adjustment, double lakebedStrength, boolean isChannelBank, EnumSet<Feature> features) {
	}

	private record RiverResult(int adjustment, boolean inDryChannel, boolean isChannelBank) {
	}

	private record LakebedResult(int adjustment, double lakebedStrength, boolean inLakebed) {
	}

	private record VolcanicResult(int adjustment, EnumSet<Feature> features) {
	}

	private record ShieldVolcanoResult(int adjustment, EnumSet<Feature> features) {
	}

	private record MountainResult(int adjustment, EnumSet<Feature> features) {
	}

	/**
	 * Block coordinates of a tunnel mouth; its height comes from sampling the surface there.
	 */
	private record MineEntrance(int x, int z) {
	}

	private record RiftResult(int adjustment, EnumSet<Feature> features, boolean inRiftFloor) {
	}

	private record EscarpmentResult(int adjustment, EnumSet<Feature> features) {
	}

	private record DuneResult(int adjustment, EnumSet<Feature> features) {
		static DuneResult none() {
			return new DuneResult(0, EnumSet.noneOf(Feature.class));
		}
	}

	private record CraterResult(int adjustment, EnumSet<Feature> features) {
		static CraterResult none() {
			return new CraterResult(0, EnumSet.noneOf(Feature.class));
		}
	}

	private record RidgeResult(int adjustment, EnumSet<Feature> features) {
		static RidgeResult none() {
			return new RidgeResult(0, EnumSet.noneOf(Feature.class));
		}
	}

	/**
	 * Flags collected per column; several can hold at once.
	 */
	public enum Feature {
		SMALL_CRATER,
		LARGE_CRATER,
		CRATER_RIM,
		DRY_CHANNEL,
		LAKEBED,
		MOUNTAIN_HIGHLAND,
		VOLCANIC_HIGHLAND,
		SHIELD_VOLCANO,
		VOLCANO_SUMMIT,
		VOLCANO_CALDERA,
		RIFT_FLOOR,
		RIFT_RIM,
		DUNE_FIELD,
		ESCARPMENT,
		RIDGE,
		IRON_OXIDE_PATCH,
		ICE_DEPOSIT
	}

	/**
	 * Single category per column, chosen by priority in landform().
	 */
	public enum Landform {
		PLAINS,
		SMALL_CRATER,
		LARGE_CRATER,
		CRATER_RIM,
		DRY_CHANNEL,
		LAKEBED,
		MOUNTAIN_HIGHLAND,
		VOLCANIC_HIGHLAND,
		SHIELD_VOLCANO,
		VOLCANO_SUMMIT,
		VOLCANO_CALDERA,
		RIFT_FLOOR,
		RIFT_RIM,
		DUNE_FIELD,
		ESCARPMENT,
		RIDGE
	}

	/**
	 * Kind of void at a block; NONE means solid.
	 */
	public enum SubsurfaceFeature {
		NONE,
		MINE_ENTRANCE,
		CHAMBER,
		VOLCANIC_TUBE,
		MINING_GALLERY,
		RIFT_FRACTURE
	}

	/**
	 * Block kinds returned by materialAt.
	 */
	public enum Material {
		AIR,
		BEDROCK,
		STONE,
		REGOLITH,
		BASALT,
		IRON_OXIDE,
		ICE_ORE,
		COPPER_ORE,
		REDSTONE_ORE
	}
}
