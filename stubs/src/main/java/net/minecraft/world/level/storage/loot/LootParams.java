// Stand-in for the game's LootParams, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.storage.loot;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** The level and named values a loot roll runs with. */
public class LootParams {
    private final ServerLevel level;
    private final LootContextParamSet paramSet;

    private LootParams(ServerLevel level, LootContextParamSet paramSet, Map<LootContextParam<?>, Object> params) {
        this.level = level;
        this.paramSet = paramSet;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new LinkedHashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /**
         * This checks nothing, unlike the game, which throws on a missing required parameter.
         */
        public LootParams create(LootContextParamSet paramSet) {
            return new LootParams(level, paramSet, Map.copyOf(params));
        }
    }
}
