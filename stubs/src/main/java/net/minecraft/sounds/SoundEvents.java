// Stand-in for the game's SoundEvents, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/** The vanilla sounds the mod plays; three of them are held as holders, as the mod reads them with value(). */
public final class SoundEvents {
    public static final SoundEvent BEACON_ACTIVATE = sound("block.beacon.activate");
    public static final SoundEvent BEACON_DEACTIVATE = sound("block.beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = sound("block.beacon.power_select");
    public static final SoundEvent COPPER_BULB_TURN_ON = sound("block.copper_bulb.turn_on");
    public static final SoundEvent CROP_PLANTED = sound("item.crop.plant");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = sound("entity.experience_orb.pickup");
    public static final SoundEvent FIREWORK_ROCKET_BLAST = sound("entity.firework_rocket.blast");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = sound("entity.firework_rocket.launch");
    public static final SoundEvent FIREWORK_ROCKET_SHOOT = sound("entity.firework_rocket.shoot");
    public static final SoundEvent GLASS_HIT = sound("block.glass.hit");
    public static final SoundEvent ITEM_PICKUP = sound("entity.item.pickup");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(sound("entity.generic.explode"));
    public static final Holder<SoundEvent> ITEM_BREAK = Holder.direct(sound("entity.item.break"));
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(sound("block.note_block.pling"));

    private SoundEvents() {
    }

    private static SoundEvent sound(String path) {
        return new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", path));
    }
}
