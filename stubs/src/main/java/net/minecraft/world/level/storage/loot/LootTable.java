// Stand-in for the game's LootTable, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * A loot table read from the game's JSON format, as far as the mod's data uses it: pools with
 * rolls, weighted "minecraft:item" entries and "minecraft:set_count" functions (constant or
 * uniform counts). Conditions are not evaluated; other entry types give nothing.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<Pool> pools;

    public LootTable(List<Pool> pools) {
        this.pools = List.copyOf(pools);
    }

    public static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        for (JsonElement poolJson : array(json, "pools")) {
            JsonObject pool = poolJson.getAsJsonObject();
            List<Entry> entries = new ArrayList<>();
            for (JsonElement entryJson : array(pool, "entries")) {
                JsonObject entry = entryJson.getAsJsonObject();
                if (!"minecraft:item".equals(entry.get("type").getAsString())) {
                    continue;
                }
                JsonElement count = null;
                for (JsonElement function : array(entry, "functions")) {
                    JsonObject object = function.getAsJsonObject();
                    if (object.has("function") && "minecraft:set_count".equals(object.get("function").getAsString())) {
                        count = object.get("count");
                    }
                }
                int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                entries.add(new Entry(Identifier.parse(entry.get("name").getAsString()), weight, count));
            }
            pools.add(new Pool(pool.get("rolls"), entries));
        }
        return new LootTable(pools);
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    /** A number provider: a constant, or {"type": "minecraft:uniform", "min", "max"}. */
    private static int roll(JsonElement provider, RandomSource random, int fallback) {
        if (provider == null) {
            return fallback;
        }
        if (provider.isJsonPrimitive()) {
            return (int) provider.getAsFloat();
        }
        JsonObject object = provider.getAsJsonObject();
        if (object.has("min") && object.has("max")) {
            int min = (int) object.get("min").getAsFloat();
            int max = (int) object.get("max").getAsFloat();
            return max <= min ? min : min + random.nextInt(max - min + 1);
        }
        return object.has("value") ? (int) object.get("value").getAsFloat() : fallback;
    }

    /**
     * The rolls, at the origin, of the table a block or an entity drops by its id: the table
     * <namespace>:<folder>/<path> (blocks/..., entities/...).
     */
    public static List<ItemStack> dropsOf(ServerLevel level, String folder, Identifier id, Vec3 origin,
            LootContextParamSet paramSet) {
        LootTable table = level.getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath(id.getNamespace(), folder + "/" + id.getPath())));
        return table.getRandomItems(new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, origin).create(paramSet));
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params.getLevel().getRandom());
    }

    /** Rolls the table with a random of the seed and puts each stack into a random empty slot of the container. */
    public void fill(Container container, LootParams params, long seed) {
        RandomSource random = RandomSource.create(seed);
        List<Integer> emptySlots = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).isEmpty()) {
                emptySlots.add(slot);
            }
        }
        for (ItemStack stack : getRandomItems(random)) {
            if (emptySlots.isEmpty()) {
                return;
            }
            // Each stack takes one empty slot whole in this stub, whereas the game's
            // LootTable.fill also shuffles the stacks and splits larger ones across the remaining
            // empty slots.
            container.setItem(emptySlots.remove(random.nextInt(emptySlots.size())), stack);
        }
    }

    private List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Pool pool : pools) {
            int totalWeight = pool.entries().stream().mapToInt(Entry::weight).sum();
            int rolls = roll(pool.rolls(), random, 1);
            for (int i = 0; i < rolls && totalWeight > 0; i++) {
                int pick = random.nextInt(totalWeight);
                for (Entry entry : pool.entries()) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        Item item = BuiltInRegistries.ITEM.getValue(entry.item());
                        int count = roll(entry.count(), random, 1);
                        if (item != null && count > 0) {
                            // Any rolled count goes into a single stack here, whereas the game's
                            // LootTable splits a stack larger than the item's max stack size into
                            // several stacks.
                            stacks.add(new ItemStack(item, count));
                        }
                        break;
                    }
                }
            }
        }
        return stacks;
    }

    public record Pool(JsonElement rolls, List<Entry> entries) {
    }

    public record Entry(Identifier item, int weight, JsonElement count) {
    }
}
