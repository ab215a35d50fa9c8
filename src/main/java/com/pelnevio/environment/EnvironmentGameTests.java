/*
 * Registers one NeoForge game test that checks the Mars environment rules end to end. register
 * creates an environment and a TestData record and binds them to
 * EnvironmentRestrictionsGameTestInstance, whose run calls marsEnvironmentRestrictions. That
 * method first checks the pure rule lookups (placement, item use, sleep), then places blocks in
 * the live test level to check cleanup, and finally drives an airlock door off Mars through the
 * click event, setOpen and neighborChanged. Each check throws the helper's assertion exception on
 * the first mismatch, so later checks run only if earlier ones pass.
 */
package com.pelnevio.environment;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class EnvironmentGameTests {
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("bastion/blocks/air");

    private EnvironmentGameTests() {
    }

    public static void register(RegisterGameTestsEvent event) {
        // The environment is registered with an empty AllOf definition, so it adds no conditions
        // of its own.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                id("environment_rules_environment"),
                new TestEnvironmentDefinition.AllOf()
        );

        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData(
                environment,
                EMPTY_STRUCTURE,
                120,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0
        );

        // The test is registered as an instance object rather than a method reference; the
        // instance carries the TestData built above.
        event.registerTest(id("mars_environment_restrictions"), new EnvironmentRestrictionsGameTestInstance(data));
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("pelnevio", path);
    }

    /**
     * Runs every check in sequence and reports success only after the last one; any failed check
     * throws and ends the test.
     */
    private static void marsEnvironmentRestrictions(GameTestHelper helper) {
        assertRestriction(
                helper,
                MarsEnvironmentRestriction.EXPOSED_WATER,
                MarsEnvironmentRules.restrictionForPlacement(Blocks.WATER.defaultBlockState()),
                "water block restriction"
        );
        assertRestriction(
                helper,
                MarsEnvironmentRestriction.VANILLA_PLANT,
                MarsEnvironmentRules.restrictionForPlacement(Blocks.WHEAT.defaultBlockState()),
                "wheat restriction"
        );
        assertRestriction(
                helper,
                MarsEnvironmentRestriction.VANILLA_PLANT,
                MarsEnvironmentRules.restrictionForPlacement(Blocks.DANDELION.defaultBlockState()),
                "flower restriction"
        );
        assertRestriction(
                helper,
                MarsEnvironmentRestriction.OPEN_FLAME_OR_LIGHT,
                MarsEnvironmentRules.restrictionForPlacement(Blocks.TORCH.defaultBlockState()),
                "torch restriction"
        );
        // Checked by hand rather than with assertRestriction because here the expected result is
        // an empty Optional.
        if (MarsEnvironmentRules.restrictionForPlacement(PelnevioStaticBlocks.WORK_LIGHT.get().defaultBlockState()).isPresent()) {
            throw helper.assertionException(Component.literal("Work Light should be allowed on Mars"));
        }
        assertRestriction(
                helper,
                MarsEnvironmentRestriction.OPEN_FLAME_OR_LIGHT,
                MarsEnvironmentRules.restrictionForItemUse(new ItemStack(Items.FLINT_AND_STEEL)),
                "Flint and Steel restriction"
        );
        assertRestriction(
                helper,
                MarsEnvironmentRestriction.EXPOSED_WATER,
                MarsEnvironmentRules.restrictionForItemUse(new ItemStack(Items.WATER_BUCKET)),
                "water bucket restriction"
        );
        assertRestriction(
                helper,
                MarsEnvironmentRestriction.VANILLA_PLANT,
                MarsEnvironmentRules.restrictionForItemUse(new ItemStack(Items.BONE_MEAL)),
                "bone meal restriction"
        );
        // canSleep is called with two flags; the expected results cover three of the four
        // combinations: (true,false) must be refused, while (true,true) and (false,false) must be
        // allowed.
        if (MarsEnvironmentRules.canSleep(true, false)) {
            throw helper.assertionException(Component.literal("Uncovered Mars sleep should be blocked"));
        }
        if (!MarsEnvironmentRules.canSleep(true, true) || !MarsEnvironmentRules.canSleep(false, false)) {
            throw helper.assertionException(Component.literal("Covered Mars or off-Mars sleep should be allowed"));
        }

        ServerLevel testLevel = helper.getLevel();
        // This position is absolute, not relative to the test structure, so its chunk is forced
        // before blocks are placed there.
        BlockPos center = new BlockPos(64, 80, 64);
        forceChunk(testLevel, center);
        testLevel.setBlock(center, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        testLevel.setBlock(center.east(), Blocks.TORCH.defaultBlockState(), Block.UPDATE_ALL);
        testLevel.setBlock(center.west(), Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);

        // Three restricted blocks (water, torch, wheat) were placed within the given radius, so
        // exactly 3 removals are expected, and each of those positions must then be air.
        int removed = MarsEnvironmentRules.cleanupAroundForTest(testLevel, center, 2, 8);
        assertEquals(helper, 3, removed, "cleanup removals");
        assertAir(helper, testLevel, center, "water cleanup");
        assertAir(helper, testLevel, center.east(), "torch cleanup");
        assertAir(helper, testLevel, center.west(), "wheat cleanup");

        BlockPos overworldPos = helper.absolutePos(new BlockPos(8, 4, 8));
        helper.getLevel().setBlock(overworldPos, Blocks.TORCH.defaultBlockState(), Block.UPDATE_ALL);
        // The ordinary cleanupAround is expected to remove nothing in the test level, so the torch
        // must still be there afterwards.
        int overworldRemoved = MarsEnvironmentRules.cleanupAround(helper.getLevel(), overworldPos, 1, 8);
        assertEquals(helper, 0, overworldRemoved, "overworld cleanup removals");
        if (!helper.getLevel().getBlockState(overworldPos).is(Blocks.TORCH)) {
            throw helper.assertionException(Component.literal("Overworld torch should not be cleaned up"));
        }

        BlockPos overworldDoorLowerPos = helper.absolutePos(new BlockPos(16, 4, 8));
        // Both halves are placed open, so a passing check shows the click closed both of them.
        placeAirlockDoor(testLevel, overworldDoorLowerPos, true);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // The event is built by hand and passed straight to the handler, so only
        // MarsEnvironmentEvents.onRightClickBlock runs, not the rest of the event bus.
        PlayerInteractEvent.RightClickBlock airlockClick = rightClick(player, overworldDoorLowerPos);
        MarsEnvironmentEvents.onRightClickBlock(airlockClick);
        if (!airlockClick.isCanceled()) {
            throw helper.assertionException(Component.literal("Off-Mars Airlock Door click should be canceled"));
        }
        // The handler sets SUCCESS as the cancellation result, which consumes the action; a FAIL
        // result would not.
        if (!airlockClick.getCancellationResult().consumesAction()) {
            throw helper.assertionException(Component.literal("Off-Mars Airlock Door click should consume action"));
        }
        assertAirlockClosed(helper, testLevel, overworldDoorLowerPos);

        // The door is already closed after the click; calling setOpen with open=true and a null
        // entity must leave it closed and send no message.
        PelnevioStaticBlocks.AIRLOCK_DOOR.get()
                .setOpen(null, testLevel, testLevel.getBlockState(overworldDoorLowerPos), overworldDoorLowerPos, true);
        assertAirlockClosed(helper, testLevel, overworldDoorLowerPos);

        // The door is placed open again, so the neighborChanged check starts from an open door
        // rather than from the closed state left by setOpen.
        placeAirlockDoor(testLevel, overworldDoorLowerPos, true);
        PelnevioStaticBlocks.AIRLOCK_DOOR.get()
                .neighborChanged(testLevel.getBlockState(overworldDoorLowerPos), testLevel, overworldDoorLowerPos, Blocks.REDSTONE_BLOCK, null, false);
        assertAirlockClosed(helper, testLevel, overworldDoorLowerPos);

        // The mock player made for the click test is disconnected before the test reports success.
        player.connection.disconnect(Component.literal("environment interaction test complete"));
        helper.succeed();
    }

    private static void assertRestriction(
            GameTestHelper helper,
            MarsEnvironmentRestriction expected,
            Optional<MarsEnvironmentRestriction> actual,
            String context
    ) {
        // Fails both when no restriction is found and when a different one is; the message prints
        // the Optional as it stands, so an empty result shows as an empty Optional.
        if (actual.isEmpty() || actual.orElseThrow() != expected) {
            throw helper.assertionException(Component.literal(context + " expected " + expected.name() + ", found " + actual));
        }
    }

    private static void assertEquals(GameTestHelper helper, int expected, int actual, String context) {
        if (expected != actual) {
            throw helper.assertionException(Component.literal(context + " expected " + expected + ", found " + actual));
        }
    }

    private static void assertAir(GameTestHelper helper, ServerLevel level, BlockPos pos, String context) {
        if (!level.getBlockState(pos).isAir()) {
            throw helper.assertionException(Component.literal(context + " expected air, found " + level.getBlockState(pos).getBlock()));
        }
    }

    private static void assertAirlockClosed(GameTestHelper helper, ServerLevel level, BlockPos lowerPos) {
        // Both halves are read; the check assumes both positions still hold door states, since
        // getValue on another block's state would throw.
        if (level.getBlockState(lowerPos).getValue(DoorBlock.OPEN) || level.getBlockState(lowerPos.above()).getValue(DoorBlock.OPEN)) {
            throw helper.assertionException(Component.literal("Off-Mars Airlock Door should be forced closed"));
        }
    }

    private static void placeAirlockDoor(ServerLevel level, BlockPos lowerPos, boolean open) {
        forceChunk(level, lowerPos);
        // The halves are set one at a time with the same facing, hinge and open values so that
        // they form one matching door.
        level.setBlock(lowerPos, airlockDoorState(DoubleBlockHalf.LOWER, open), Block.UPDATE_ALL);
        level.setBlock(lowerPos.above(), airlockDoorState(DoubleBlockHalf.UPPER, open), Block.UPDATE_ALL);
    }

    private static BlockState airlockDoorState(DoubleBlockHalf half, boolean open) {
        // POWERED is set to false so that the door is not powered when it is placed.
        return PelnevioStaticBlocks.AIRLOCK_DOOR.get()
                .defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.EAST)
                .setValue(DoorBlock.HALF, half)
                .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT)
                .setValue(DoorBlock.OPEN, open)
                .setValue(DoorBlock.POWERED, false);
    }

    private static PlayerInteractEvent.RightClickBlock rightClick(ServerPlayer player, BlockPos pos) {
        return new PlayerInteractEvent.RightClickBlock(
                player,
                InteractionHand.MAIN_HAND,
                pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)
        );
    }

    private static void forceChunk(ServerLevel level, BlockPos pos) {
        // floorDiv gives correct chunk coordinates for negative values as well: x=64 gives chunk
        // 4, and x=-1 gives chunk -1 where plain division would give 0.
        level.setChunkForced(Math.floorDiv(pos.getX(), 16), Math.floorDiv(pos.getZ(), 16), true);
    }

    public static final class EnvironmentRestrictionsGameTestInstance extends GameTestInstance {
        /**
         * The codec stores only the TestData; decoding rebuilds the instance through the
         * one-argument constructor.
         */
        public static final MapCodec<EnvironmentRestrictionsGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(
                instance -> instance.group(TestData.CODEC.forGetter(EnvironmentRestrictionsGameTestInstance::infoForCodec))
                        .apply(instance, EnvironmentRestrictionsGameTestInstance::new)
        );

        public EnvironmentRestrictionsGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        /**
         * Exposes info() as a method reference the codec's getter can use.
         */
        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return info();
        }

        @Override
        public void run(GameTestHelper helper) {
            marsEnvironmentRestrictions(helper);
        }

        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            return CODEC;
        }

        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio environment restrictions game test");
        }
    }
}
