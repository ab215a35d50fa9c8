/*
 * Connects the Mars ecology to NeoForge events. After every server tick the ecology pass is run,
 * spawn placement checks for vanilla mob types on Mars are failed, and mobs accepted by the
 * vanilla test are cancelled when they join the Mars level. registerAttributes has no
 * @SubscribeEvent, so this class's annotation alone does not attach it to the attribute event.
 */
package com.pelnevio.alien;

import com.pelnevio.registry.PelnevioRegistries;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "pelnevio")
public final class MarsAlienEvents {
    private MarsAlienEvents() {
    }

    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(PelnevioRegistries.GREEN_ALIEN.get(), GreenAlien.createAttributes().build());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Every tick is forwarded; the 100-tick filtering happens inside serverTick.
        MarsAlienEcology.serverTick(event.getServer());
    }

    @SubscribeEvent
    public static void onSpawnPlacementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        // The event's level accessor is resolved to its ServerLevel before the Mars and
        // vanilla-type test.
        if (MarsAlienEcology.shouldSuppressVanillaMobSpawn(event.getLevel().getLevel(), event.getEntityType())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Client-side joins and aliens are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || event.getEntity() instanceof GreenAlien) {
            return;
        }
        if (event.getEntity() instanceof Mob mob && MarsAlienEcology.shouldRemoveVanillaMarsMob(level, mob)) {
            // Cancelling the join keeps the mob out of the level, which covers entities that never
            // pass through the placement check.
            event.setCanceled(true);
        }
    }
}
