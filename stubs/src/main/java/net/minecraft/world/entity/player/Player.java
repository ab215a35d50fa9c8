// Stand-in for the game's Player, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: profile, inventory (the main hand is the selected hotbar slot), abilities, the open
 * menu and the messages it was shown. Every message is kept in receivedMessages and passed to
 * the static messageListener (the launcher prints them from there).
 */
public abstract class Player extends LivingEntity {
    /** Called with every message any player is shown (overlay or chat); null for none. */
    @Nullable
    public static BiConsumer<Player, Component> messageListener;

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public final List<Component> receivedMessages = new ArrayList<>();
    private int containerCounter;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** The game sends the abilities to the client here; the stand-in has no client. */
    public void onUpdateAbilities() {
    }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return abilities.invulnerable || super.isInvulnerableTo(level, source);
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : super.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setSelectedItem(stack);
        } else {
            super.setItemInHand(hand, stack);
        }
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack out as an item entity just below eye height. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // includeThrowerName is ignored and the item starts at rest here; the game sets the
        // thrower and tosses the item forward.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        return level().addFreshEntity(item) ? item : null;
    }

    /** Opens the provider's menu as this player's container menu. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    /** Records the message (overlay = action bar) and tells the listener. */
    public void displayClientMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
        BiConsumer<Player, Component> listener = messageListener;
        if (listener != null) {
            listener.accept(this, message);
        }
    }

    /** On the server, a rider who holds sneak gets off at its next tick. */
    @Override
    public void tick() {
        if (isPassenger() && isShiftKeyDown() && !level().isClientSide()) {
            stopRiding();
        }
        super.tick();
    }

    @Override
    protected boolean drifts() {
        return false;
    }

    /** A dead player stays in the level (until respawned) instead of being removed. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE,
        NOT_POSSIBLE_NOW,
        TOO_FAR_AWAY,
        OBSTRUCTED,
        OTHER_PROBLEM,
        NOT_SAFE
    }
}
