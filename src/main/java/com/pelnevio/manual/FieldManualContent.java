/*
 * Builds the in-game field manual as an immutable tree of records, entirely from constants and
 * static catalogs. manual() resolves the hand-written prose chapters in declaration order,
 * replacing their {{...}} tokens with display names and timing text, and then appends three
 * generated appendices: crafting materials from the shaped recipe catalog, a glossary from the
 * creative tab order and the block and item catalogs, and tuning numbers that include
 * point-of-interest hazards. Nothing is cached or shared between calls, so each call rebuilds the
 * whole manual. The record constructors reject null fields and copy every list with List.copyOf,
 * so the finished manual is unmodifiable.
 */
package com.pelnevio.manual;

import com.pelnevio.content.PelnevioCreativeTabCatalog;
import com.pelnevio.content.PelnevioDisplayNames;
import com.pelnevio.content.PelnevioItemCatalog;
import com.pelnevio.content.PelnevioStaticBlockCatalog;
import com.pelnevio.content.PelnevioTerrainCatalog;
import com.pelnevio.data.PelnevioRecipeCatalog;
import com.pelnevio.poi.MarsPoiCatalog;
import com.pelnevio.poi.MarsPoiDefinition;
import com.pelnevio.poi.MarsPoiHazard;
import com.pelnevio.poi.MarsPoiHazardType;
import com.pelnevio.poi.MarsPoiTier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;

/**
 * Static-only builder; the private constructor below prevents instances, and every member that
 * does work is static.
 */
public final class FieldManualContent {
	/**
	 * The item id, title and subtitle are stored on the FieldManual record itself rather than in
	 * any chapter.
	 */
	private static final String ITEM_ID = "pelnevio:field_manual";
	private static final String TITLE = "Pelnevio Field Manual";
	private static final String SUBTITLE = "How to reach Mars and stay alive";

	private FieldManualContent() {
	}

	/**
	 * Chapter order is fixed: the authored chapters come first, in the order authoredChapters
	 * lists them, followed by the crafting, glossary and numbers appendices. The ArrayList is
	 * copied by the FieldManual constructor, so the caller receives an unmodifiable chapter list.
	 */
	public static FieldManual manual() {
		List<FieldManualChapter> chapters = new ArrayList<>();
		// Each authored chapter is resolved here, so token replacement and POI hint merging happen
		// on every call to manual().
		authoredChapters().forEach(chapter -> chapters.add(resolveAuthoredChapter(chapter)));
		chapters.add(recipeAppendix());
		chapters.add(glossaryAppendix());
		chapters.add(constantsAppendix());
		return new FieldManual(ITEM_ID, TITLE, SUBTITLE, chapters);
	}

	/**
	 * Turns a raw authored chapter into a PROSE chapter. Every paragraph goes through
	 * resolveTokens. If the chapter is flagged for POI hints, one extra paragraph per hint entry
	 * is appended after the authored text, formatted as the entry title, a colon, and its lines
	 * joined by spaces. Because each hint has a single line, this produces, for example, "<site
	 * name> (nearby): A sealed container near the landing area. ...".
	 */
	private static FieldManualChapter resolveAuthoredChapter(AuthoredChapter chapter) {
		List<String> paragraphs = chapter.paragraphs().stream().map(FieldManualContent::resolveTokens).toList();
		if (chapter.poiHints()) {
			List<String> mergedParagraphs = new ArrayList<>(paragraphs);
			poiHintEntries().forEach(entry -> mergedParagraphs.add(entry.title() + ": " + String.join(" ", entry.lines())));
			// Copying back to an immutable list keeps paragraphs the same kind of list in both
			// branches.
			paragraphs = List.copyOf(mergedParagraphs);
		}
		// Prose chapters carry an empty source tag and no entries; their hint text is flattened
		// into paragraphs rather than entries.
		return new FieldManualChapter(chapter.id(), chapter.title(), ChapterKind.PROSE, "", paragraphs, List.of());
	}

	/**
	 * Produces one entry per shaped recipe, in the catalog's own order, under the "recipes" source
	 * tag.
	 */
	private static FieldManualChapter recipeAppendix() {
		List<FieldManualEntry> entries = PelnevioRecipeCatalog.SHAPED_RECIPES.stream()
				.map(FieldManualContent::recipeEntry)
				.toList();
		return generatedChapter("crafting_reference", "Crafting Reference", "recipes", entries);
	}

	private static FieldManualEntry recipeEntry(PelnevioRecipeCatalog.ShapedRecipeSpec recipe) {
		List<String> lines = new ArrayList<>();
		// A count of 1 gives "Makes 1." and a count of 4 gives "Makes 4.".
		lines.add(recipe.count() == 1 ? "Makes 1." : "Makes " + recipe.count() + ".");
		lines.add("Materials: " + recipeMaterials(recipe) + ".");
		// The entry title comes from the recipe's bare id through pelnevioName, while the material
		// names come from full resource ids through displayName.
		return new FieldManualEntry(PelnevioDisplayNames.pelnevioName(recipe.id()), lines);
	}

	/**
	 * Tallies how many pattern cells use each ingredient. Rows are read top to bottom and left to
	 * right, and the LinkedHashMap keeps ingredients in first-seen order. For the pattern "ABA" /
	 * " B " with A and B mapped to two resource ids, the result is "<name of A> x2, <name of B>
	 * x2". Each non-blank symbol is expected to have an entry in recipe.keys().
	 */
	private static String recipeMaterials(PelnevioRecipeCatalog.ShapedRecipeSpec recipe) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (String row : recipe.pattern()) {
			for (int index = 0; index < row.length(); index++) {
				String symbol = String.valueOf(row.charAt(index));
				// Whitespace cells are empty grid slots and count toward no ingredient.
				if (!symbol.isBlank()) {
					// Counting by resource id instead of by symbol means two symbols that map to
					// the same id are merged into one total.
					counts.merge(recipe.keys().get(symbol), 1, Integer::sum);
				}
			}
		}
		return counts.entrySet().stream()
				.map(entry -> displayName(entry.getKey()) + " x" + entry.getValue())
				.collect(Collectors.joining(", "));
	}

	/**
	 * Produces one glossary entry per id in the creative tab display order, so the glossary lists
	 * exactly what that tab shows, in the same sequence.
	 */
	private static FieldManualChapter glossaryAppendix() {
		List<FieldManualEntry> entries = PelnevioCreativeTabCatalog.DISPLAY_ORDER.stream()
				.map(id -> new FieldManualEntry(PelnevioDisplayNames.pelnevioName(id), List.of(glossaryLine(id))))
				.toList();
		return generatedChapter("blocks_items_glossary", "Items And Blocks List", "glossary", entries);
	}

	private static FieldManualChapter constantsAppendix() {
		// The values here are literals converted for display. seconds() turns ticks into whole
		// seconds (6000 gives 300, 2000 gives 100, 200 gives 10), minutes() turns seconds into
		// whole minutes (900 gives 15, 420 gives 7, 180 gives 3), and percent(0.5F) gives "50%".
		// The three EVA literals also appear in resolveTokens, so changing one without the other
		// makes the Air chapter and this appendix disagree. The four hazard rows are appended
		// after the fixed rows.
		return generatedChapter("tuning_reference", "Important Numbers", "constants", List.of(
				entry("EVA suit time", minutes(900) + " outside safe air."),
				entry("EVA warning", minutes(420) + " remaining."),
				entry("EVA danger", minutes(180) + " remaining."),
				entry("Rocket safe air", "16 blocks from the rocket."),
				entry("Habitat Core alone", "8 blocks."),
				entry("Habitat Core with Solar Panel", "24 blocks."),
				entry("Solar Panel link", "10 blocks from a Habitat Core."),
				entry("Rover driving range", seconds(6000)
						+ " seconds from full charge."),
				entry("Rover charging time", seconds(2000)
						+ " seconds from empty."),
				entry("Rover power link", "10 blocks from a powered Habitat Core."),
				entry("Oxygen Generator extension", "32 blocks."),
				entry("Oxygen Generator link", "10 blocks from a Habitat Core."),
				entry("Water machine link", "10 blocks from a Water Tank."),
				entry("Water from Ice Chunk", "4 water units."),
				entry("Water Tank capacity", "100 water units."),
				entry("Oxygen water use", "1 water unit every "
						+ seconds(200) + " seconds when extending air."),
				entry("Greenhouse tray link", "10 blocks from a Greenhouse Lamp."),
				entry("Greenhouse growth", "One step every " + seconds(200)
						+ " seconds."),
				entry("Greenhouse harvest", "2 Greenhouse Greens."),
				entry("Seed Culture return", percent(0.5F)
						+ " chance after harvest."),
				hazardEntry(MarsPoiCatalog.DRY_LAKEBED_RESEARCH_OUTPOST),
				hazardEntry(MarsPoiCatalog.LAVA_TUBE_SKYLIGHT),
				hazardEntry(MarsPoiCatalog.SULFATE_CLAY_DEPOSIT),
				hazardEntry(MarsPoiCatalog.ANCIENT_DELTA_EXPOSURE)));
	}

	/**
	 * Describes one POI's hazard in a single line. The hazard name and the warning and active
	 * radii are always included. The danger radius appears only when one is present, and the drain
	 * multiplier appears only when it is above 1.0. The danger radius and the multiplier pass
	 * through formatNumber, so a danger radius of 6.0 and a multiplier of 1.5 give ", danger
	 * within 6 blocks, EVA drain x1.5". The warning and active radii are appended exactly as the
	 * hazard returns them.
	 */
	private static FieldManualEntry hazardEntry(MarsPoiDefinition definition) {
		MarsPoiHazard hazard = definition.hazard();
		StringBuilder line = new StringBuilder();
		line.append(hazardName(hazard.type()))
				.append(": warning within ")
				.append(hazard.warningRadius())
				.append(" blocks, active within ")
				.append(hazard.activeRadius())
				.append(" blocks");
		// orElseThrow is reached only after isPresent returned true, so it cannot throw here.
		if (hazard.dangerRadius().isPresent()) {
			line.append(", danger within ").append(formatNumber(hazard.dangerRadius().orElseThrow())).append(" blocks");
		}
		// A multiplier of exactly 1.0, or anything lower, is treated as no extra drain and is left
		// out of the line.
		if (hazard.evaDrainMultiplier() > 1.0D) {
			line.append(", EVA drain x").append(formatNumber(hazard.evaDrainMultiplier()));
		}
		line.append('.');
		// The entry title is the POI's display name, and the hazard type name starts the line.
		return new FieldManualEntry(definition.displayName(), List.of(line.toString()));
	}

	/**
	 * Every GENERATED chapter carries entries and no paragraphs; the source tag names the data it
	 * was built from ("recipes", "glossary" or "constants").
	 */
	private static FieldManualChapter generatedChapter(String id, String title, String source, List<FieldManualEntry> entries) {
		return new FieldManualChapter(id, title, ChapterKind.GENERATED, source, List.of(), entries);
	}

	/**
	 * Wraps a single line of text as a one-line entry.
	 */
	private static FieldManualEntry entry(String title, String line) {
		return new FieldManualEntry(title, List.of(line));
	}

	/**
	 * Display tokens are expanded first, item tokens in one pass and block tokens in another.
	 * After that, the rocket kit recipe token and the three EVA constant tokens are replaced
	 * literally, and String.replace replaces every occurrence of each. Any other {{...}} text is
	 * left in the paragraph unchanged.
	 */
	private static String resolveTokens(String paragraph) {
		String resolved = paragraph;
		resolved = replaceDisplayToken(resolved, "displayItem");
		resolved = replaceDisplayToken(resolved, "displayBlock");
		resolved = resolved.replace("{{recipe:rocket_kit}}", "Your recipe book already knows the Rocket Kit recipe.");
		resolved = resolved.replace("{{const:eva.maxMinutes}}", minutes(900));
		resolved = resolved.replace("{{const:eva.warningMinutes}}", minutes(420));
		resolved = resolved.replace("{{const:eva.criticalMinutes}}", minutes(180));
		return resolved;
	}

	/**
	 * Scans for "{{type:", takes the id up to the next "}}", and splices in the display name. For
	 * "A {{displayItem:rocket_kit}} B", the prefix is found at index 2, the id is "rocket_kit",
	 * and the result is "A " followed by the name and then " B". A later token of the same type is
	 * handled on the next loop turn.
	 */
	private static String replaceDisplayToken(String paragraph, String tokenType) {
		String resolved = paragraph;
		String start = "{{" + tokenType + ":";
		int startIndex = resolved.indexOf(start);
		while (startIndex >= 0) {
			int endIndex = resolved.indexOf("}}", startIndex);
			// An unterminated token stops the scan, so it and any later tokens of this type stay
			// as raw text.
			if (endIndex < 0) {
				return resolved;
			}
			// The id is everything between the prefix and the first "}}" after it. An empty token
			// like "{{displayItem:}}" still passes an empty id to pelnevioName.
			String id = resolved.substring(startIndex + start.length(), endIndex);
			String replacement = PelnevioDisplayNames.pelnevioName(id);
			// The +2 skips the closing "}}" so that it does not stay behind in the text.
			resolved = resolved.substring(0, startIndex) + replacement + resolved.substring(endIndex + 2);
			// The search resumes after the inserted name, so text inside a display name is never
			// treated as another token and the loop cannot expand its own output.
			startIndex = resolved.indexOf(start, startIndex + replacement.length());
		}
		return resolved;
	}

	/**
	 * Unlike pelnevioName, which the token and title code call with bare ids, this takes a full
	 * resource id string, parses it as an Identifier, and looks up its name.
	 */
	private static String displayName(String resourceId) {
		return PelnevioDisplayNames.displayName(Identifier.parse(resourceId));
	}

	/**
	 * Precedence is terrain blocks, then static blocks, then items by role. An id that appears in
	 * both block lists gets the terrain text, and an id found in none of the three catalogs falls
	 * back to "Pelnevio item.". The switch has no default case, so adding a new item role requires
	 * a new case here before this compiles.
	 */
	private static String glossaryLine(String id) {
		if (PelnevioTerrainCatalog.BLOCKS.stream().anyMatch(block -> block.id().equals(id))) {
			return "Mars terrain block.";
		}
		if (PelnevioStaticBlockCatalog.BLOCKS.stream().anyMatch(block -> block.id().equals(id))) {
			return "Mars block for rockets, bases, machines, or navigation.";
		}
		return PelnevioItemCatalog.ITEMS.stream()
				.filter(item -> item.id().equals(id))
				.findFirst()
				.map(item -> switch (item.role()) {
					case ROCKET -> "Rocket item.";
					case VEHICLE -> "Mars vehicle deployment item.";
					case MANUAL -> "Player guide item.";
					case RESOURCE -> "Mars resource item.";
					case COMPONENT -> "Crafting component.";
					case GREENHOUSE -> "Greenhouse item.";
					case FOOD -> "Food grown in a greenhouse.";
				})
				.orElse("Pelnevio item.");
	}

	/**
	 * Four fixed POI ids, kept in insertion order by the LinkedHashMap, each paired with a
	 * one-line hint. Each id must resolve in MarsPoiCatalog; otherwise orElseThrow throws while
	 * the manual is being built. Titles take the form "<display name> (<tier>)", for example
	 * "(nearby)".
	 */
	private static List<FieldManualEntry> poiHintEntries() {
		Map<String, String> hints = new LinkedHashMap<>();
		hints.put("inactive_survey_rover", "A small machine wreck near the landing area. Useful early scrap may be inside.");
		hints.put("sealed_supply_cache", "A sealed container near the landing area. Useful starter supplies may be inside.");
		hints.put("hematite_nodule_field", "A field of rusty red rocks. Worth checking when you need local materials.");
		hints.put("buried_crater_ice_lens", "A sunken pit with pale stone in the walls. Bring a pickaxe.");
		return hints.entrySet().stream()
				.map(entry -> {
					MarsPoiDefinition definition = MarsPoiCatalog.byId(entry.getKey()).orElseThrow();
					return new FieldManualEntry(definition.displayName() + " (" + tierName(definition.tier()) + ")", List.of(entry.getValue()));
				})
				.toList();
	}

	/**
	 * List order is chapter order in the finished manual. Paragraphs may use {{displayItem:id}}
	 * and {{displayBlock:id}} with bare ids, plus the literal {{recipe:rocket_kit}} and
	 * {{const:eva.*}} tokens that resolveTokens knows. The last paragraph of "Places To Explore"
	 * ends with a colon because the POI hint paragraphs are appended directly after it.
	 */
	private static List<AuthoredChapter> authoredChapters() {
		return List.of(
				prose("mission_brief", "Your Mission", List.of(
						"Your first job is to build a {{displayItem:rocket_kit}} on Earth.",
						"Use the {{displayItem:rocket_kit}} on open ground to set up your rocket. Then load food, tools, glass, copper, iron, redstone, and seed culture before you launch.",
						"{{recipe:rocket_kit}}",
						"After the rocket is placed, read Pack Before You Go and Flying The Rocket before you leave.",
						"Your Mars job: land safely, build a base, and explore without getting lost or running out of air.")),
				prose("earth_prep", "Pack Before You Go", List.of(
						"Read this before you craft a {{displayItem:rocket_kit}}. You get one Field Manual the first time you spawn on Earth. Craft another if you lose it.",
						"Bring these:",
						"- One {{displayItem:rocket_kit}}.",
						"- Food for your first days on Mars.",
						"- Glass, copper, iron, and redstone. You will find some scrap on Mars later, but bring plenty at first.",
						"- {{displayItem:seed_culture}} made on Earth from wheat seeds, pumpkin seeds, brown mushroom, and paper. Plants cannot grow outside on Mars.",
						"- A pickaxe and shovel. Iron tools or better work best.",
						"The {{displayItem:rocket_kit}} gives you an Ignition Key after it places the rocket.",
						"Good extras:",
						"- More copper and glass for windows, tanks, and solar panels.",
						"- {{displayBlock:work_light}} blocks or the stuff to craft them.",
						"- Paper and leather if friends need spare manuals.",
						"Check the Crafting Reference chapter for materials, then use the recipe book to place them.")),
				prose("rocket_operations", "Flying The Rocket", List.of(
						"Use the {{displayItem:rocket_kit}} only on Earth. Place it on solid ground with open space above.",
						"You will get a tall rocket with a room inside, a {{displayBlock:launch_core}}, an Ignition Key, and a door.",
						"Before launch:",
						"1. Go inside the rocket room.",
						"2. Close the rocket door.",
						"3. Make sure everyone who is traveling is inside with you.",
						"4. Use the {{displayBlock:launch_core}} while holding the Ignition Key.",
						"The rocket will not launch if the door is open or the room is blocked. Only people inside the room travel.",
						"When you launch, your rocket leaves Earth and lands on Mars. Stay in that landed rocket until you build a base.",
						"To go home, get back in the Mars rocket, close the door, and launch again. Your rocket lands back on Earth where you started.")),
				prose("first_hour", "First Steps On Mars", List.of(
						"You arrive inside the Mars rocket. The air is safe inside until you walk out.",
						"Try this first:",
						"1. Place a {{displayBlock:route_beacon}} by the rocket so you can find your way back.",
						"2. Mine {{displayBlock:regolith}}, {{displayBlock:stone}}, {{displayBlock:basalt}}, and {{displayBlock:iron_oxide}} nearby.",
						"3. Look for ice in broken ground and ice stone. Mine {{displayBlock:ice_ore}} to get {{displayItem:ice_chunk}}.",
						"4. Craft {{displayBlock:habitat_panel}}, {{displayBlock:reinforced_window}}, and {{displayBlock:work_light}} when you can.",
						"5. Place a {{displayBlock:habitat_core}} and a {{displayBlock:solar_panel}} under open sky before you walk far away.",
						"Torches and campfires do not work on Mars. Use {{displayBlock:work_light}} for light.",
						"Water puddles and outdoor farms do not work on Mars. Use machines and closed rooms instead.",
						"Irregular Dust Storms can roll in during the day. Place {{displayBlock:route_beacon}} blocks before you explore so the storm HUD can point you home.")),
				prose("mars_rover", "Driving The Mars Rover", List.of(
						"Craft a {{displayItem:rover_kit}} when you need a faster way to explore Mars. It uses a Mars Battery, Machine Control Unit, Habitat Panel, copper, redstone, and iron.",
						"Use the Rover Kit on solid Mars ground with a clear 3 by 3 area and two blocks of headroom. The kit is not consumed if deployment is blocked.",
						"The right seat drives and the left seat carries one passenger. Use forward or backward while looking where you want to steer; the rover cannot strafe or jump.",
						"Open your normal inventory while mounted to reach nine cargo slots. Sneak-interact with the rover to check charge, cargo, and seats.",
						"A full charge provides five real minutes of driving. At zero charge the rover stays mountable and its cargo remains accessible, but it cannot move.",
						"Park the empty rover with no riders within 10 blocks of a powered Habitat Core. Solar power charges it by day; at night or during a Dust Storm the core needs a charged Battery.",
						"To recover the Rover Kit, dismount and attack the rover. A player attack dismantles it immediately; other damage reduces its 12 HP and only breaks it at zero. Either path drops the kit plus every cargo stack.")),
				prose("meteor_impacts", "Meteor Impacts", List.of(
						"After your second Mars day, rare meteors can descend onto already explored natural ground near active explorers. Only one unharvested impact site can exist at a time.",
						"A five-second warning shows the meteor's approximate direction and distance. Look for its bright flame-and-smoke trail and listen for the descending launch sound; during a Dust Storm, a nearby guide points toward it through the reduced visibility.",
						"Meteor impacts do not destroy blocks or start fires, and they avoid rockets, bases, machines, Solar Panels, Route Beacons, rovers, and known exploration sites.",
						"Each impact leaves a small dark scar with exactly one {{displayBlock:meteorite_deposit}}. Mine the deposit with a pickaxe to recover three to five {{displayItem:meteorite_fragment}} items and unlock the next scheduled meteor.",
						"After recovery, the next event is scheduled two to four Mars days later. Smelt each {{displayItem:meteorite_fragment}} in a furnace to produce one Iron Ingot.")),
				prose("eva_life_support", "Air And Safe Zones", List.of(
						"Outside air is dangerous. Your suit has a timer. It runs down while you are away from safe zones.",
						"Safe zones: inside the rocket, or near a working {{displayBlock:habitat_core}}.",
						"Bigger safe zones:",
						"- A {{displayBlock:habitat_core}} alone makes a small safe bubble.",
						"- Add a {{displayBlock:solar_panel}} under open sky to make the bubble much bigger.",
						"- Add a {{displayBlock:battery}} to keep the big bubble running when the sun is down or a Dust Storm blocks solar.",
						"- Add an {{displayBlock:oxygen_generator}} with water in a tank to make it even bigger.",
						"The {{displayBlock:oxygen_generator}} spends water only when someone is in the extra oxygen range beyond normal powered coverage.",
						"About how long you can stay outside (see Important Numbers for details):",
						"- Suit lasts about {{const:eva.maxMinutes}} total outside safe zones.",
						"- Warning starts around {{const:eva.warningMinutes}} left.",
						"- Danger starts around {{const:eva.criticalMinutes}} left.",
						"Watch the message at the bottom of your screen. Go back to the rocket or base to refill your suit.",
						"Route beacons help you find the way. They do not give you air.",
						"During a Dust Storm, EVA reserve drains faster and movement is slower while you are outside safe coverage.")),
				prose("mars_environment", "Mars Rules", List.of(
						"These things do not work on Mars:",
						"- Planting seeds and mushrooms outside.",
						"- Leaving water out in the open.",
						"- Torches, lanterns, candles, campfires, and fire tools.",
						"For light inside your base, place {{displayBlock:work_light}} blocks.",
						"To grow food, build a closed room with walls, floor, and ceiling. There must be no holes to the outside sky or caves.",
						"Put a {{displayBlock:greenhouse_lamp}} and {{displayBlock:greenhouse_tray}} inside the same sealed room. That room also needs powered Habitat Core coverage and stored water nearby.",
						"For the doorway, use two {{displayBlock:airlock_door}} blocks with a small space between them. Keep one door closed before opening the other so the greenhouse does not vent to Mars.",
						"You fall more slowly on Mars, but holes and cliffs still hurt. Watch your step.",
						"Dust Storms happen only during daytime and do not follow a simple schedule. They shut down solar power until the storm clears or daylight ends.")),
				prose("materials_guide", "What To Mine And Bring", List.of(
						"Find these on Mars:",
						"- {{displayBlock:regolith}} - dirt-like dust for building.",
						"- {{displayBlock:stone}} - strong rock.",
						"- {{displayBlock:basalt}} - dark rock in rough areas.",
						"- {{displayBlock:iron_oxide}} - rusty red patches.",
						"- {{displayBlock:ice_ore}} and {{displayItem:ice_chunk}} - your water source.",
						"Find these in old wrecks and chests: copper, iron, nuggets, and redstone.",
						"Bring these from Earth: glass, paper, seeds, copper, iron, and redstone.",
						"{{displayBlock:work_light}} is the first thing you can craft using only Mars materials. Almost everything else needs Earth supplies at first.")),
				prose("base_building", "Building Your Base", List.of(
						"Start with a small closed box near your rocket:",
						"- Walls from {{displayBlock:habitat_panel}} or {{displayBlock:stone}}.",
						"- Windows from {{displayBlock:reinforced_window}}.",
						"- Door from {{displayBlock:airlock_door}}. Two doors with a small space between them make a safer airlock.",
						"- Lights from {{displayBlock:work_light}}.",
						"- One {{displayBlock:habitat_core}} in the middle.",
						"- One {{displayBlock:solar_panel}} with clear sky above it.",
						"- One {{displayBlock:battery}} near the core and panel.",
						"Do not cover the solar panel with blocks. It only makes power in daytime and not during Dust Storms. Its colored lights show if the sky is clear and if it is powering the core.",
						"Add one room at a time: storage, water room, greenhouse, workshop.",
						"Place {{displayBlock:route_beacon}} blocks along paths to ice, wrecks, and caves.")),
				prose("machines_loops", "How Machines Work", List.of(
						"Power: daytime {{displayBlock:solar_panel}} under open sky powers a {{displayBlock:habitat_core}}, then nearby machines.",
						"Dust Storms block solar power during the day. A charged {{displayBlock:battery}} can keep a nearby {{displayBlock:habitat_core}} powered while the storm lasts.",
						"A {{displayBlock:battery}} near an active {{displayBlock:solar_panel}} stores power. At night or during a storm, a charged battery can power a nearby {{displayBlock:habitat_core}}.",
						"Machines cannot plug into the solar panel directly.",
						"Water:",
						"1. Mine {{displayItem:ice_chunk}} from {{displayBlock:ice_ore}}.",
						"2. Stand by a {{displayBlock:water_processor}} while holding ice and use it.",
						"3. Water goes into a linked {{displayBlock:water_tank}}.",
						"Food:",
						"1. Get {{displayItem:seed_culture}} from Earth or far-away sites.",
						"2. Build a sealed room with a {{displayBlock:greenhouse_lamp}} and {{displayBlock:greenhouse_tray}}. Use a two-door airlock so one door stays closed.",
						"3. Use seed culture on an empty tray.",
						"4. Keep the lamp powered and watered.",
						"5. Pick {{displayItem:greenhouse_greens}} when the tray looks ready. Sometimes you get seed culture back.",
						"Extra air:",
						"An {{displayBlock:oxygen_generator}} near a powered {{displayBlock:habitat_core}} and water tank makes the safe zone bigger.",
						"It spends water only when someone is in the oxygen-only part of the safe zone.")),
				prose("machine_lights", "Machine Lights", List.of(
						"Colored strips on machines show what they are doing.",
						"{{displayBlock:solar_panel}}: red means blocked sky, night, or a Dust Storm, yellow means no linked Habitat Core, green means powering a core.",
						"{{displayBlock:habitat_core}}: yellow means small safe zone, green means powered by solar or battery.",
						"{{displayBlock:water_processor}}: red means no powered core, yellow means no tank space, green means ready, blue means processing ice.",
						"{{displayBlock:oxygen_generator}}: red means no powered core, yellow means no stored water, green means ready, blue means spending water for extra air.",
						"{{displayBlock:greenhouse_lamp}}: red means no power or broken room support, yellow means no stored water, green means ready.",
						"{{displayBlock:water_tank}} uses a water gauge instead of colored strips.",
						"{{displayBlock:greenhouse_tray}} uses its soil and leaf picture to show planted, growing, ready, or blocked.")),
				proseWithPoiHints("exploration_pois", "Places To Explore", List.of(
						"Near your rocket you can find old machines, buried chests, ice pits, and broken ground. Farther away, Mars has larger sites and harsher terrain.",
						"Explore in steps:",
						"- Close places - safest first trips.",
						"- Medium-far places - longer walks and trickier ground.",
						"- Far places - plan your air, path, and return before you go.",
						"Remember:",
						"- Place route beacons as you go.",
						"- Turn back before your suit timer gets too low.",
						"- Slow down in hot, dusty, or broken-floor areas.",
						"- In a Dust Storm, follow the HUD direction and distance to the nearest {{displayBlock:route_beacon}}.",
						"Watch for shapes that do not look natural. Some sites have markers or broken equipment nearby.",
						"A few nearby signs to look for:")),
				prose("hazards", "Dangers", List.of(
						"Some areas are harder than others. The game warns you as you get close.",
						"Watch for:",
						"- Broken floors that crumble under old buildings.",
						"- Hot ground near lava-tube holes.",
						"- Dusty flat areas that drain your suit faster.",
						"- Cold low basins with extra dust.",
						"- Daytime Dust Storms that stop solar power, slow movement, and drain EVA reserve faster outside safe coverage.",
						"Far places are usually harder. Place beacons on the way out.",
						"Most problems come from falling, getting lost, or staying outside too long. Mark your path home before you grab loot.")),
				prose("troubleshooting", "If Something Goes Wrong", List.of(
						"Rocket will not launch:",
						"- Close the door.",
						"- Stand inside the room.",
						"- Bring all travelers inside.",
						"Machine not working:",
						"- Is a Habitat Core nearby?",
						"- Is a Solar Panel under open sky powering it?",
						"- If a Dust Storm is active, solar is offline until the storm clears.",
						"- For water machines, is the Water Tank full enough?",
						"Greenhouse not growing:",
						"- Is the room fully closed with no open sky holes?",
						"- Is the lamp on and does it have water?",
						"- Did you plant seed culture in the tray?",
						"Suit running out fast:",
						"- Go back to the rocket or powered base.",
						"- Leave hot or dusty danger zones.",
						"- During a Dust Storm, use the nearest Route Beacon direction in the HUD to get back.",
						"Lost this book:",
						"- Craft a new one on Earth.",
						"- A spare copy may be in a sealed supply chest on Mars.")));
	}

	/**
	 * Plain authored chapter with no POI hints appended.
	 */
	private static AuthoredChapter prose(String id, String title, List<String> paragraphs) {
		return new AuthoredChapter(id, title, paragraphs, false);
	}

	/**
	 * Same as prose, but resolveAuthoredChapter appends the poiHintEntries paragraphs after the
	 * authored text.
	 */
	private static AuthoredChapter proseWithPoiHints(String id, String title, List<String> paragraphs) {
		return new AuthoredChapter(id, title, paragraphs, true);
	}

	/**
	 * Lower-case tier label used inside the parentheses of POI hint titles. The switch is
	 * exhaustive over the enum, so a new tier needs a new case here.
	 */
	private static String tierName(MarsPoiTier tier) {
		return switch (tier) {
			case NEARBY -> "nearby";
			case MID_RANGE -> "medium range";
			case LONG_RANGE -> "long range";
		};
	}

	/**
	 * Human-readable hazard label that starts each hazard line in the numbers appendix. As with
	 * tierName, a new hazard type needs a new case.
	 */
	private static String hazardName(MarsPoiHazardType type) {
		return switch (type) {
			case NONE -> "No hazard";
			case UNSTABLE_FLOOR -> "Unstable floor";
			case VOLCANIC_HEAT -> "Volcanic heat";
			case DUSTY_SEDIMENT -> "Dusty sediment";
			case COLD_BASIN_DUST -> "Cold basin dust";
		};
	}

	/**
	 * Integer division truncates toward zero, so 150 seconds gives "2 minutes", and the word is
	 * always the plural "minutes", even for a value of 1.
	 */
	private static String minutes(int seconds) {
		return (seconds / 60) + " minutes";
	}

	/**
	 * Assumes 20 ticks per second; integer division drops any remainder, so 210 ticks gives 10.
	 */
	private static int seconds(int ticks) {
		return ticks / 20;
	}

	/**
	 * Math.round on a float rounds halves up, so 0.125F gives 12.5 and prints "13%".
	 */
	private static String percent(float value) {
		return Math.round(value * 100.0F) + "%";
	}

	/**
	 * Whole values print with no decimals, so 6.0 gives "6". Other values are formatted to two
	 * places and then stripped of trailing zeros and a dangling point: 1.5 becomes "1.50" and then
	 * "1.5", and 1.001 becomes "1.00", then "1.", then "1". Locale.ROOT guarantees a '.'
	 * separator, which the regexes depend on.
	 */
	private static String formatNumber(double value) {
		if (Math.rint(value) == value) {
			return Integer.toString((int)value);
		}
		return String.format(Locale.ROOT, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	/**
	 * As built in this class, PROSE chapters carry paragraphs and no entries, and GENERATED
	 * chapters carry entries and no paragraphs.
	 */
	public enum ChapterKind {
		PROSE,
		GENERATED
	}

	/**
	 * Root of the manual; the compact constructor rejects null fields and stores an unmodifiable
	 * copy of the chapter list.
	 */
	public record FieldManual(
			String itemId,
			String title,
			String subtitle,
			List<FieldManualChapter> chapters
	) {
		public FieldManual {
			itemId = Objects.requireNonNull(itemId, "itemId");
			title = Objects.requireNonNull(title, "title");
			subtitle = Objects.requireNonNull(subtitle, "subtitle");
			chapters = List.copyOf(Objects.requireNonNull(chapters, "chapters"));
		}
	}

	/**
	 * One chapter of the manual. Every component must be non-null, and both lists are copied, so a
	 * prose chapter's source is "" rather than null and an unused list is empty rather than
	 * missing.
	 */
	public record FieldManualChapter(
			String id,
			String title,
			ChapterKind kind,
			String source,
			List<String> paragraphs,
			List<FieldManualEntry> entries
	) {
		public FieldManualChapter {
			id = Objects.requireNonNull(id, "id");
			title = Objects.requireNonNull(title, "title");
			kind = Objects.requireNonNull(kind, "kind");
			source = Objects.requireNonNull(source, "source");
			paragraphs = List.copyOf(Objects.requireNonNull(paragraphs, "paragraphs"));
			entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
		}
	}

	/**
	 * A titled group of lines. The lines are copied with List.copyOf, which also rejects null
	 * elements.
	 */
	public record FieldManualEntry(String title, List<String> lines) {
		public FieldManualEntry {
			title = Objects.requireNonNull(title, "title");
			lines = List.copyOf(Objects.requireNonNull(lines, "lines"));
		}
	}

	/**
	 * Unresolved chapter text, still holding its raw {{...}} tokens. The poiHints flag tells
	 * resolveAuthoredChapter whether to append the POI hint paragraphs.
	 */
	private record AuthoredChapter(String id, String title, List<String> paragraphs, boolean poiHints) {
		private AuthoredChapter {
			id = Objects.requireNonNull(id, "id");
			title = Objects.requireNonNull(title, "title");
			paragraphs = List.copyOf(Objects.requireNonNull(paragraphs, "paragraphs"));
		}
	}
}
