// Stand-in for the game's LivingEntity, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.phys.Vec3;

/**
 * An entity with health (from its attributes), damage and death, effects and hand items.
 * Each tick counts effect durations and hurt timers down; non-player living entities also drift
 * by their delta movement (with drag), blocked by solid blocks. A dead non-player is removed 20
 * ticks after death, having dropped its loot. A hit from a living entity makes it the last attacker for 100 ticks.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float lastHurt;
    public int invulnerableTime;
    public int hurtTime;
    public int hurtDuration = 10;
    public int deathTime;
    public boolean swinging;
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offHandItem = ItemStack.EMPTY;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setHealth(input.getFloatOr("Health", getMaxHealth()));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", health);
    }

    // ---- attributes and health

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Entity " + getType() + " has no attribute " + attribute.value());
        }
        return instance.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        AttributeInstance instance = attributes.get(Attributes.MAX_HEALTH);
        return instance == null ? 20.0F : (float) instance.getValue();
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    /** Living entities can be hit by projectiles and picked while they exist. */
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    // ---- damage

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isInvulnerableToBase(source);
    }

    /**
     * Applies damage. Within 10 ticks of a previous hit only the part above that hit counts
     * (the game's invulnerability frames).
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        float applied;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            applied = amount - lastHurt;
            lastHurt = amount;
        } else {
            applied = amount;
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = hurtDuration;
        }
        // Unlike the game, armor and resistance effects reduce nothing here: the whole applied
        // amount comes off health.
        setHealth(health - applied);
        markHurt();
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTime = tickCount;
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** The living entity whose hit last hurt this one, kept for 100 ticks while it lives. */
    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    /**
     * Death itself: the entity stays (health 0) until tickDeath removes it. On a server it drops the
     * rolls of its loot table (entities/<entity id>).
     */
    public void die(DamageSource source) {
        if (level() instanceof ServerLevel level) {
            LootTable.dropsOf(level, "entities", BuiltInRegistries.ENTITY_TYPE.getKey(getType()), position(),
                    LootContextParamSets.ENTITY).forEach(stack -> spawnAtLocation(level, stack));
        }
    }

    public void kill(ServerLevel level) {
        // The game kills by dealing generic-kill damage; this stub just zeroes health and calls
        // die, so hurt time and last attacker stay as they were.
        setHealth(0.0F);
        die(damageSources().generic());
    }

    /** Pushes the entity away from (x, z), as a hit does. */
    public void knockback(double strength, double x, double z) {
        if (strength <= 0.0) {
            return;
        }
        Vec3 old = getDeltaMovement();
        // Unlike the game, knockback resistance does not scale the strength here.
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(old.x / 2.0 - push.x, onGround() ? Math.min(0.4, old.y / 2.0 + strength) : old.y, old.z / 2.0 - push.z);
    }

    public void knockback(double strength, double x, double z, @Nullable DamageSource source, float damage) {
        knockback(strength, x, z);
    }

    // ---- effects

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Adds the effect, or merges it into the one already active (see MobEffectInstance.update). */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance existing = activeEffects.get(effect.getEffect());
        if (existing == null) {
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return existing.update(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return removeEffectNoUpdate(effect) != null;
    }

    @Nullable
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return activeEffects.remove(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    protected void tickEffects() {
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    // ---- hands

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHandItem : offHandItem;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHandItem = stack;
        } else {
            offHandItem = stack;
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public void swing(InteractionHand hand) {
        swinging = true;
    }

    // ---- ticking

    @Override
    public void tick() {
        super.tick();
        tickEffects();
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        swinging = false;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTime > 100)) {
            lastHurtByMob = null;
        }
        if (isDeadOrDying()) {
            tickDeath();
        } else if (drifts()) {
            Vec3 motion = getDeltaMovement();
            if (motion.lengthSqr() > 1.0E-7) {
                move(MoverType.SELF, motion);
                Vec3 after = getDeltaMovement();
                setDeltaMovement(after.x * 0.91, after.y * 0.91, after.z * 0.91);
            } else if (motion != Vec3.ZERO) {
                setDeltaMovement(Vec3.ZERO);
            }
        }
    }

    /** Whether the tick moves this entity by its delta movement (players move by commands/teleports only). */
    protected boolean drifts() {
        return true;
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }
}
