/*
 * Registers and runs one NeoForge GameTest that checks the Field Manual support in a live server
 * level: the test instance codec, the manual's chapter content, the first-spawn grant, recipe
 * unlocks, the shaped recipe, backup cache loot and a debug command. register builds a TestData
 * and registers ManualSupportValidationGameTestInstance, whose run calls manualSupportValidation.
 * That method runs the checks in a fixed order and calls helper.succeed only if none of them
 * throws. One survival player, made by survivalPlayer, is shared by the grant, recipe-unlock and
 * command checks.
 */
package com.pelnevio.manual;

import com.google.gson.JsonElement;
import com.pelnevio.content.PelnevioItems;
import com.pelnevio.data.PelnevioRecipeCatalog;
import com.pelnevio.poi.MarsPoiLootCatalog;
import com.pelnevio.recipe.PelnevioRecipeUnlockService;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class FieldManualSupportGameTests {
    /**
     * Structure template the test is placed on; the checks read registries, world state and the
     * player, and use block positions only to anchor the player and the loot origin.
     */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("bastion/blocks/air");

    /**
     * Static holder only; never instantiated.
     */
    private FieldManualSupportGameTests() {
    }

    public static void register(RegisterGameTestsEvent event) {
        // The environment is an AllOf with no member definitions, registered under the pelnevio
        // namespace so the TestData below can point at it.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                id("manual_support_environment"),
                new TestEnvironmentDefinition.AllOf()
        );
        // Same argument values as the copy built in assertGameTestCodecEncodes, so that check
        // encodes this configuration apart from the environment holder; the 200 is the tick budget
        // the codec check expects to see as max_ticks.
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                environment,
                EMPTY_STRUCTURE,
                200,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0
        );
        event.registerTest(id("manual_support_validation"), new ManualSupportValidationGameTestInstance(data));
    }

    /**
     * The codec and content checks need no player and run first; the player is created once, and
     * the grant check runs before the recipe and command checks that reuse it.
     */
    private static void manualSupportValidation(GameTestHelper helper) {
        assertGameTestCodecEncodes(helper);
        assertManualSectionsTeachProgression(helper);
        ServerPlayer player = survivalPlayer(helper);
        assertFirstSpawnGrant(helper, player);
        assertPelnevioRecipesAutoUnlock(helper, player);
        assertFieldManualRecipeLoaded(helper);
        assertSupplyCacheBackupLootLoaded(helper);
        assertDebugCommandRuns(helper, player);
        helper.succeed();
    }

    private static void assertGameTestCodecEncodes(GameTestHelper helper) {
        // A direct holder is used so encoding does not depend on the environment registered in
        // register.
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                Holder.direct(new TestEnvironmentDefinition.AllOf()),
                EMPTY_STRUCTURE,
                200,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0
        );
        ManualSupportValidationGameTestInstance instance = new ManualSupportValidationGameTestInstance(data);
        try {
            // DIRECT_CODEC dispatches through the instance's codec() method, so this exercises
            // CODEC; getOrThrow turns an encoding error into an exception.
            JsonElement encoded = GameTestInstance.DIRECT_CODEC.encodeStart(JsonOps.INSTANCE, instance).getOrThrow();
            if (!encoded.getAsJsonObject().has("max_ticks")) {
                throw helper.assertionException(Component.literal(
                        "Pelnevio manual support GameTest codec omitted max_ticks: " + encoded
                ));
            }
        } catch (RuntimeException exception) {
            throw helper.assertionException(Component.literal(
                    "Pelnevio manual support GameTest codec failed: " + exception.getMessage()
            ));
        }
    }

    /**
     * Each named chapter id must be present, the section picker must show the same number of
     * chapters as the manual, titles must match in order, and every section body needs at least
     * one non-blank line.
     */
    private static void assertManualSectionsTeachProgression(GameTestHelper helper) {
        FieldManualContent.FieldManual manual = FieldManualContent.manual();
        FieldManualSections.FieldManualView view = FieldManualSections.view();
        List<String> chapterIds = view.sections().stream().map(FieldManualSections.FieldManualSection::id).toList();
        assertContains(helper, chapterIds, "mission_brief", "manual mission brief chapter");
        assertContains(helper, chapterIds, "earth_prep", "manual Earth preparation chapter");
        assertContains(helper, chapterIds, "rocket_operations", "manual rocket operations chapter");
        assertContains(helper, chapterIds, "first_hour", "manual first hour chapter");
        assertContains(helper, chapterIds, "eva_life_support", "manual EVA life-support chapter");
        assertContains(helper, chapterIds, "machines_loops", "manual machine loop chapter");
        assertContains(helper, chapterIds, "exploration_pois", "manual exploration chapter");
        assertContains(helper, chapterIds, "crafting_reference", "manual crafting appendix");
        assertEquals(helper, manual.chapters().size(), view.sections().size(), "section picker chapter count");
        // List equality compares element by element, so a reordered or renamed chapter fails even
        // when the counts agree.
        assertTrue(helper, manual.chapters().stream().map(FieldManualContent.FieldManualChapter::title).toList()
                .equals(view.sections().stream().map(FieldManualSections.FieldManualSection::title).toList()), "section picker should preserve manual chapter titles");
        for (FieldManualSections.FieldManualSection section : view.sections()) {
            assertTrue(helper, !section.lines().isEmpty(), "section body should not be empty: " + section.id());
            assertTrue(helper, section.lines().stream().anyMatch(line -> !line.isBlank()), "section body should contain readable text: " + section.id());
        }
        // Flattens every line of every entry in every chapter, so the ban below applies to the
        // whole manual text.
        for (String text : manual.chapters().stream()
                .flatMap(chapter -> chapter.entries().stream())
                .flatMap(entry -> entry.lines().stream())
                .toList()) {
            // Lowercasing with Locale.ROOT keeps the match independent of the server locale, so
            // "Debug" and "DEBUG" both fail.
            assertTrue(helper, !text.toLowerCase(Locale.ROOT).contains("debug"), "normal manual progression should not mention debug commands: " + text);
        }
    }

    /**
     * Joining through placeNewPlayer may already have granted the manual, so the service is called
     * directly only when world state has no record for this player; either way exactly one manual
     * must result.
     */
    private static void assertFirstSpawnGrant(GameTestHelper helper, ServerPlayer player) {
        PelnevioWorldState worldState = PelnevioState.world(player.level());
        if (!worldState.hasManualGrant(player.getUUID())) {
            assertTrue(helper, FieldManualGrantService.grantIfNeeded(player), "first Overworld grant service call should add a manual");
        }
        assertTrue(helper, worldState.hasManualGrant(player.getUUID()), "first-spawn manual grant should be recorded in world state");
        // countManuals sums stack sizes, so a single stack of two manuals also fails this check.
        assertEquals(helper, 1, countManuals(player), "first-spawn grant should place exactly one manual in inventory");
        // The second call must return false and leave the count at 1, showing the world-state
        // record blocks repeat grants.
        assertTrue(helper, !FieldManualGrantService.grantIfNeeded(player), "repeat first-spawn grant should be skipped");
        assertEquals(helper, 1, countManuals(player), "repeat grant should not duplicate the manual");
    }

    private static void assertFieldManualRecipeLoaded(GameTestHelper helper) {
        ResourceKey<Recipe<?>> recipeKey = ResourceKey.create(Registries.RECIPE, id("field_manual"));
        Optional<RecipeHolder<?>> recipe = helper.getLevel().getServer().getRecipeManager().byKey(recipeKey);
        // The catalog entry is checked before the loaded recipe manager, so a missing data file is
        // told apart from a missing catalog entry.
        assertTrue(helper, PelnevioRecipeCatalog.byId("field_manual").isPresent(), "field manual recipe catalog entry");
        if (recipe.isEmpty()) {
            throw helper.assertionException(Component.literal("Loaded recipe manager is missing " + recipeKey));
        }
        // The pattern match both rejects non-shaped recipes and binds shapedRecipe for the 3 by 3
        // size checks.
        if (!(recipe.orElseThrow().value() instanceof ShapedRecipe shapedRecipe)) {
            throw helper.assertionException(Component.literal("Field Manual recipe should be shaped"));
        }
        assertEquals(helper, 3, shapedRecipe.getWidth(), "field manual recipe width");
        assertEquals(helper, 3, shapedRecipe.getHeight(), "field manual recipe height");
    }

    private static void assertPelnevioRecipesAutoUnlock(GameTestHelper helper, ServerPlayer player) {
        List<RecipeHolder<?>> recipes = PelnevioRecipeUnlockService.loadedPelnevioRecipes(helper.getLevel().getServer().getRecipeManager());
        // The number of loaded Pelnevio recipes must match the shaped catalog exactly, so a recipe
        // missing from data or an extra one fails here.
        assertEquals(helper, PelnevioRecipeCatalog.SHAPED_RECIPES.size(), recipes.size(), "loaded Pelnevio recipe count");
        // The player already knows every recipe from the join events fired by placeNewPlayer.
        assertTrue(helper, recipes.stream().allMatch(recipe -> player.getRecipeBook().contains(recipe.id())), "newly joined player should know Pelnevio recipes through player lifecycle events");
        // Clearing the recipes first lets the next call's return value be checked against the full
        // list; the second call must return 0, so already known recipes are not counted again.
        player.resetRecipes(recipes);
        assertEquals(helper, recipes.size(), PelnevioRecipeUnlockService.grantPelnevioRecipes(player), "Pelnevio recipe book unlock count");
        assertEquals(helper, 0, PelnevioRecipeUnlockService.grantPelnevioRecipes(player), "repeat Pelnevio recipe book unlock count");
    }

    private static void assertSupplyCacheBackupLootLoaded(GameTestHelper helper) {
        ResourceKey<LootTable> lootKey = MarsPoiLootCatalog.lootTableKey("sealed_supply_cache");
        LootTable lootTable = helper.getLevel().getServer().reloadableRegistries().getLootTable(lootKey);
        // Loot is rolled as a chest at the centre of the test origin block.
        LootParams params = new LootParams.Builder(helper.getLevel())
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(helper.absolutePos(BlockPos.ZERO)))
                .create(LootContextParamSets.CHEST);
        // Only one roll is checked, so this passes steadily only when the table emits the manual
        // on every roll.
        List<ItemStack> stacks = lootTable.getRandomItems(params);
        // The catalog side must list pelnevio:field_manual as an item in some loot set for this
        // point of interest.
        assertTrue(helper, MarsPoiLootCatalog.byPoiId("sealed_supply_cache").stream()
                .flatMap(lootSet -> lootSet.entries().stream())
                .anyMatch(entry -> entry.item().equals(id("field_manual"))), "sealed supply cache catalog should include a backup Field Manual");
        assertTrue(helper, stacks.stream().anyMatch(stack -> stack.is(PelnevioItems.FIELD_MANUAL.get())), "loaded sealed supply cache loot table should emit a backup Field Manual");
    }

    private static void assertDebugCommandRuns(GameTestHelper helper, ServerPlayer player) {
        // The player's source is raised to GAMEMASTER so the command's permission check passes,
        // and its output is suppressed so no feedback is sent.
        CommandSourceStack source = player.createCommandSourceStack()
                .withPermission(LevelBasedPermissionSet.GAMEMASTER)
                .withSuppressedOutput();
        try {
            // execute returns the command's integer result, which must be positive; parse or
            // execution errors arrive as exceptions.
            int result = helper.getLevel().getServer().getCommands().getDispatcher()
                    .execute("pelnevio debug validate", source);
            assertTrue(helper, result > 0, "debug validation command should report status lines");
        } catch (Exception exception) {
            throw helper.assertionException(Component.literal("debug validation command failed: " + exception.getMessage()));
        }
    }

    private static ServerPlayer survivalPlayer(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A random UUID gives each run a fresh profile, so world state starts with no manual grant
        // record for it.
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "pelnevio-manual-test"),
                false
        );
        ServerPlayer player = new ServerPlayer(level.getServer(), level, cookie.gameProfile(), cookie.clientInformation());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // Constructing the channel installs the connection in its pipeline and gives it a live
        // channel without a socket; the channel object is not needed afterwards.
        new EmbeddedChannel(connection);
        // Placing the player runs the normal join handling that the grant and recipe checks rely
        // on.
        level.getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        // Survival mode and cleared abilities, synced by onUpdateAbilities, make the player behave
        // like an ordinary joining player.
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        player.getAbilities().invulnerable = false;
        player.getAbilities().instabuild = false;
        player.getAbilities().mayfly = false;
        player.onUpdateAbilities();
        player.setInvulnerable(false);
        BlockPos pos = helper.absolutePos(new BlockPos(0, 1, 0));
        // Adding 0.5 centres the player on the block, for example absolute position (10, 65, -4)
        // gives (10.5, 65, -3.5).
        player.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        return player;
    }

    /**
     * Sums the sizes of Field Manual stacks in the non-equipment slots only; armour and offhand
     * slots are not counted.
     */
    private static int countManuals(ServerPlayer player) {
        int count = 0;
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (stack.is(PelnevioItems.FIELD_MANUAL.get())) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private static void assertContains(GameTestHelper helper, List<String> values, String expected, String context) {
        if (!values.contains(expected)) {
            throw helper.assertionException(Component.literal(context + " missing " + expected));
        }
    }

    private static void assertTrue(GameTestHelper helper, boolean condition, String context) {
        if (!condition) {
            throw helper.assertionException(Component.literal(context));
        }
    }

    /**
     * The failure message names both values, for example "section picker chapter count expected 8,
     * found 7".
     */
    private static void assertEquals(GameTestHelper helper, int expected, int actual, String context) {
        if (expected != actual) {
            throw helper.assertionException(Component.literal(context + " expected " + expected + ", found " + actual));
        }
    }

    /**
     * Builds ids in the pelnevio namespace, for example id("field_manual") gives
     * pelnevio:field_manual.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("pelnevio", path);
    }

    public static final class ManualSupportValidationGameTestInstance extends GameTestInstance {
        /**
         * The codec has a single field, the TestData, read through infoForCodec and fed back into
         * the public constructor.
         */
        public static final MapCodec<ManualSupportValidationGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(
                instance -> instance.group(TestData.CODEC.forGetter(ManualSupportValidationGameTestInstance::infoForCodec))
                        .apply(instance, ManualSupportValidationGameTestInstance::new)
        );

        public ManualSupportValidationGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        /**
         * Exposes the inherited info() as a getter for CODEC.
         */
        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return info();
        }

        @Override
        public void run(GameTestHelper helper) {
            // Delegates to the outer class so all checks run inside this test's helper.
            manualSupportValidation(helper);
        }

        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            // DIRECT_CODEC looks this up to encode and decode the instance.
            return CODEC;
        }

        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio manual support validation game test");
        }
    }
}
