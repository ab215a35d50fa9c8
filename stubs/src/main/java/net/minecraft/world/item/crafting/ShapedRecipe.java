// Stand-in for the game's ShapedRecipe, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

// A crafting grid pattern, what each pattern symbol stands for (an item id) and the result.
public class ShapedRecipe implements Recipe<Object> {
    private final List<String> pattern;
    private final Map<Character, Identifier> key;
    private final ItemStack result;

    public ShapedRecipe(List<String> pattern, Map<Character, Identifier> key, ItemStack result) {
        this.pattern = List.copyOf(pattern);
        this.key = Map.copyOf(key);
        this.result = result;
    }

    public int getWidth() {
        return pattern.stream().mapToInt(String::length).max().orElse(0);
    }

    public int getHeight() {
        return pattern.size();
    }

    public List<String> pattern() {
        return pattern;
    }

    public Map<Character, Identifier> key() {
        return key;
    }

    public ItemStack result() {
        return result.copy();
    }
}
