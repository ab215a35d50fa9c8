// Stand-in for NeoForge's MobSpawnEvent, not the real one: the spawn placement check a listener can force to pass or fail.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;

public abstract class MobSpawnEvent extends Event {
    private MobSpawnEvent() {
    }

    public static class SpawnPlacementCheck extends Event {
        public enum Result {
            SUCCEED,
            DEFAULT,
            FAIL
        }

        private final EntityType<?> entityType;
        private final ServerLevel level;
        private final BlockPos pos;
        private Result result = Result.DEFAULT;

        /**
         * spawnReason and defaultResult are dropped in this stub, so it has no getters for them,
         * unlike NeoForge, which keeps both.
         */
        public SpawnPlacementCheck(EntityType<?> entityType, ServerLevel level, EntitySpawnReason spawnReason,
                BlockPos pos, boolean defaultResult) {
            this.entityType = entityType;
            this.level = level;
            this.pos = pos;
        }

        public EntityType<?> getEntityType() {
            return entityType;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public BlockPos getPos() {
            return pos;
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }
    }
}
