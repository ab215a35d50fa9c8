// Stand-in for the game's handling of a player's hand and view, not the real one: the input lines that stand for a player's actions.
package net.neoforged.fml.startup;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HasCustomInventoryScreen;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The game's part of what a player does by hand, one input line each: {@code creative}, {@code hold},
 * {@code tp}, {@code use}, {@code attack}, {@code break}, {@code sneak}, {@code keys}, {@code inventory},
 * {@code put}, {@code take}, {@code close}, {@code sleep}, {@code respawn} and {@code status}. The mod's
 * listeners, items, blocks and entities do the rest; no reach, physics or crafting of the game's own.
 */
final class PlayerActions {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    /** A hit's damage: the player's base attack damage (the stand-in's items add none). */
    private static final float ATTACK_DAMAGE = 1.0F;

    private final ServerPlayer player;
    private final List<String> told;

    PlayerActions(ServerPlayer player, List<String> told) {
        this.player = player;
        this.told = told;
    }

    /** Runs the line if it is one of the player's actions; false when it is not. */
    boolean run(String[] words) {
        AbstractContainerMenu menu = player.containerMenu;
        switch (words[0]) {
            case "creative" -> creative();
            case "hold" -> hold(Identifier.parse(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
            case "tp" -> player.teleportTo(player.level(), Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Set.of(), player.getYRot(), player.getXRot(), false);
            case "look" -> {
                // As the mouse turns the player: pitch stops at straight up or down.
                player.setYRot(Float.parseFloat(words[1]));
                player.setXRot(words.length > 2 ? Mth.clamp(Float.parseFloat(words[2]), -90.0F, 90.0F) : player.getXRot());
            }
            case "use" -> {
                if (words.length == 1) {
                    use();
                } else if (words.length == 2) {
                    interact(nearest(Identifier.parse(words[1])));
                } else {
                    useOn(pos(words));
                }
            }
            case "attack" -> attack(nearest(Identifier.parse(words[1])));
            case "break" -> breakBlock(pos(words));
            case "sneak" -> sneak(words[1].equals("on"));
            case "keys" -> keys(Arrays.asList(words));
            case "inventory" -> inventory();
            case "put" -> put();
            case "take" -> take(Integer.parseInt(words[1]));
            case "close" -> {
                player.closeContainer();
                told.add("Closed the container");
            }
            case "sleep" -> sleep();
            case "respawn" -> respawn();
            case "status" -> status();
            default -> {
                return false;
            }
        }
        Container opened = player.containerMenu != menu ? openContainer() : null;
        if (opened != null) {
            told.add("Opened a container of " + opened.getContainerSize() + " slots:");
            for (int slot = 0; slot < opened.getContainerSize(); slot++) {
                told.add("  Slot " + slot + ": " + describe(opened.getItem(slot)));
            }
        }
        return true;
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    /** Builds every creative tab as the creative inventory does, and lists it. */
    private void creative() {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
            told.add("Tab " + tab.getDisplayName().getString() + ":");
            tab.getDisplayItems().forEach(stack -> told.add("  " + describe(stack)));
        }
    }

    /** Takes a stack from the creative inventory into the main hand. */
    private void hold(Identifier id, int count) {
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            told.add("Unknown item " + id);
            return;
        }
        player.setItemInHand(HAND, new ItemStack(BuiltInRegistries.ITEM.getValue(id), count));
        told.add("Holding " + describe(player.getItemInHand(HAND)));
    }

    /** A right-click into the air: RightClickItem, then unless cancelled the held item's use, on the server and then on the client. */
    private void use() {
        ItemStack stack = player.getItemInHand(HAND);
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, HAND));
        InteractionResult result = event.isCanceled() ? event.getCancellationResult() : stack.isEmpty()
                ? InteractionResult.PASS : stack.getItem().use(player.level(), player, HAND);
        told.add("Used " + describe(stack) + ": " + result);
        if (!event.isCanceled() && FMLEnvironment.getDist() == Dist.CLIENT) {
            ClientStart.use(HAND);
        }
    }

    /**
     * A right-click on the block's top face: RightClickBlock, then unless cancelled the block's
     * useItemOn, its useWithoutItem, and the held item's useOn, until one of them takes the click.
     */
    private void useOn(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0.0, 0.5, 0.0), Direction.UP, pos, false);
        ItemStack stack = player.getItemInHand(HAND);
        BlockState clicked = player.level().getBlockState(pos);
        String used = describe(stack) + " on " + describe(clicked) + " at " + pos.toShortString();
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, HAND, pos, hit));
        InteractionResult result = event.getCancellationResult();
        // Only cancellation counts here. The event's use-block and use-item settings, which the
        // game reads, are ignored.
        if (!event.isCanceled()) {
            // Sneaking with an item in hand skips the block's own use.
            boolean blockUse = stack.isEmpty() || !player.isSecondaryUseActive();
            result = stack.isEmpty() || !blockUse ? InteractionResult.PASS : clicked.useItemOn(stack, player.level(), player, HAND, hit);
            if (blockUse && !result.consumesAction()) {
                result = clicked.useWithoutItem(player.level(), player, hit);
            }
            if (!result.consumesAction() && !stack.isEmpty()) {
                result = stack.getItem().useOn(new UseOnContext(player, HAND, hit));
            }
        }
        BlockState now = player.level().getBlockState(pos);
        told.add("Used " + used + ": " + result + (now == clicked ? "" : ", now " + now));
    }

    /** The player breaks the block; what it drops is picked up. */
    private void breakBlock(BlockPos pos) {
        String block = describe(player.level().getBlockState(pos));
        if (!player.gameMode.destroyBlock(pos)) {
            told.add("Could not break " + block + " at " + pos.toShortString());
            return;
        }
        told.add("Broke " + block + " at " + pos.toShortString());
        pickUp(new AABB(pos).inflate(1.0));
    }

    private void pickUp(AABB area) {
        // Drops are taken at once, with no pickup delay and no pickup event. Each drop is
        // discarded even when the inventory could not hold all of it, whereas the game leaves the
        // rest lying.
        for (ItemEntity drop : player.level().getEntitiesOfClass(ItemEntity.class, area)) {
            told.add("Picked up " + describe(drop.getItem()));
            player.addItem(drop.getItem());
            drop.discard();
        }
    }

    /** The nearest living entity of that type within 64 blocks; null, and told so, when there is none. */
    private Entity nearest(Identifier type) {
        Entity nearest = player.level().getEntities(player, player.getBoundingBox().inflate(64.0), entity -> entity.isAlive()
                && describe(entity).equals(type.toString()))
                .stream().min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        if (nearest == null) {
            told.add("No " + type + " within 64 blocks");
        }
        return nearest;
    }

    /** A right-click on the entity: its own interact, with the held item and the sneak state. */
    private void interact(Entity entity) {
        if (entity != null) {
            String used = describe(player.getItemInHand(HAND));
            // No EntityInteract event fires first, unlike the game.
            told.add("Used " + used + " on " + describe(entity) + ": " + entity.interact(player, HAND, Vec3.ZERO));
        }
    }

    /** The player's hit on the entity; what drops from it is picked up. */
    private void attack(Entity entity) {
        if (entity == null) {
            return;
        }
        AABB around = entity.getBoundingBox().inflate(1.0);
        // The hit is fixed, with no attack cooldown, critical or sweep. No AttackEntityEvent
        // fires, whereas the game fires it before the hit.
        boolean hurt = entity.hurtServer(player.level(), player.damageSources().playerAttack(player), ATTACK_DAMAGE);
        told.add((hurt ? "Hit " : "Could not hurt ") + describe(entity) + (entity instanceof LivingEntity living
                ? ", health " + living.getHealth() + "/" + living.getMaxHealth() : "") + (entity.isAlive() ? "" : ", it is gone"));
        pickUp(around);
    }

    /** The shift key held or let go; the movement keys stay as they were. */
    private void sneak(boolean shift) {
        Input last = player.getLastClientInput();
        report(new Input(last.forward(), last.backward(), last.left(), last.right(), last.jump(), shift, last.sprint()));
    }

    /** The movement keys held, until the next {@code keys} line; the shift key stays as it was. */
    private void keys(List<String> keys) {
        report(new Input(keys.contains("forward"), keys.contains("back"), keys.contains("left"), keys.contains("right"),
                keys.contains("jump"), player.isShiftKeyDown(), false));
    }

    /** The keys the client reports, as the game's server takes them: its last input and its shift key. */
    private void report(Input input) {
        player.setLastClientInput(input);
        player.setShiftKeyDown(input.shift());
        told.add("Client input: " + input);
    }

    /** The inventory key: while riding a vehicle with its own inventory, that menu opens. */
    private void inventory() {
        if (player.getVehicle() instanceof HasCustomInventoryScreen vehicle) {
            vehicle.openCustomInventoryScreen(player);
        } else {
            told.add("The player's own inventory is in status");
        }
    }

    private Container openContainer() {
        return player.containerMenu instanceof ChestMenu chest ? chest.getContainer() : null;
    }

    /** A shift-click on the held stack: onto matching stacks in the open container, then into its empty slots. */
    private void put() {
        Container container = openContainer();
        ItemStack held = player.getItemInHand(HAND);
        if (container == null || held.isEmpty()) {
            told.add(container == null ? "No container is open" : "Nothing is held");
            return;
        }
        String put = describe(held);
        Containers.moveInto(container, held);
        container.setChanged();
        told.add("Put " + put + " into the container" + (held.isEmpty() ? "" : "; " + held.getCount() + " did not fit"));
    }

    /** A shift-click on the container's slot: its stack moves into the player's inventory, as far as it fits. */
    private void take(int slot) {
        Container container = openContainer();
        if (container == null) {
            told.add("No container is open");
            return;
        }
        ItemStack stack = container.removeItemNoUpdate(slot);
        String taken = describe(stack);
        player.getInventory().add(stack);
        container.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
        told.add("Took " + taken + " from slot " + slot + (stack.isEmpty() ? "" : "; " + stack.getCount() + " did not fit"));
    }

    private void sleep() {
        // The event starts with no problem of the game's own. Time of day, a bed or nearby
        // monsters never stop sleep here; only a listener can.
        CanPlayerSleepEvent event = NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(player, player.blockPosition(), null));
        told.add(event.getProblem() == null ? "Nothing keeps the player from sleeping here" : "Cannot sleep: " + event.getProblem());
    }

    /** Dies and comes back in its level (at its respawn point when that is in this level), effects cleared, health full. */
    private void respawn() {
        // The same ServerPlayer lives on. The game builds a new one on respawn and copies data
        // over through PlayerEvent.Clone, which never fires here.
        player.kill(player.level());
        ServerPlayer.RespawnConfig config = player.getRespawnConfig();
        if (config != null && config.respawnData().dimension().equals(player.level().dimension())) {
            BlockPos spawn = config.respawnData().pos();
            player.teleportTo(player.level(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, Set.of(),
                    config.respawnData().yaw(), config.respawnData().pitch(), false);
        }
        player.removeAllEffects();
        player.setHealth(player.getMaxHealth());
        player.deathTime = 0;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        told.add("Respawned in " + player.level().dimension().identifier() + " at " + player.blockPosition().toShortString());
    }

    /** What the HUD, the inventory screen and the view show. */
    private void status() {
        told.add("Dimension " + player.level().dimension().identifier() + ", position " + String.format("%.1f %.1f %.1f, yaw %.1f, pitch %.1f",
                player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()) + ", health " + player.getHealth() + "/" + player.getMaxHealth());
        if (player.getVehicle() != null) {
            told.add("Riding " + describe(player.getVehicle()));
        }
        player.getActiveEffects().forEach(effect -> told.add("Effect " + effect.getEffect().value().getDescriptionId()
                + " " + (effect.getAmplifier() + 1) + ", " + effect.getDuration() + " ticks"));
        told.add("Main hand: " + describe(player.getItemInHand(HAND)));
        player.getInventory().getNonEquipmentItems().stream().filter(stack -> !stack.isEmpty())
                .forEach(stack -> told.add("Inventory: " + describe(stack)));
        for (Entity entity : player.level().getEntities(player, player.getBoundingBox().inflate(64.0), entity -> true)) {
            told.add("Nearby " + describe(entity) + " at "
                    + String.format("%.1f", entity.distanceTo(player)) + " blocks, at " + entity.blockPosition().toShortString());
        }
    }

    private static String describe(ItemStack stack) {
        Item item = stack.getItem();
        return stack.isEmpty() ? "nothing" : stack.getCount() + " " + item.getName().getString() + " (" + BuiltInRegistries.ITEM.getKey(item) + ")";
    }

    private static String describe(Entity entity) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
    }

    private static String describe(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }
}
