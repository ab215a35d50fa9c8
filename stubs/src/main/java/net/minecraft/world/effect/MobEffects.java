// Stand-in for the game's MobEffects, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> SLOWNESS = Holder.direct(new MobEffect("effect.minecraft.slowness"));
    public static final Holder<MobEffect> JUMP_BOOST = Holder.direct(new MobEffect("effect.minecraft.jump_boost"));
    public static final Holder<MobEffect> SLOW_FALLING = Holder.direct(new MobEffect("effect.minecraft.slow_falling"));

    private MobEffects() {
    }
}
