// Stand-in for the game's GoalSelector, not the real one: keeps the registered goals by priority, never runs them.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
    }

    public record Entry(int priority, Goal goal) {
    }
}
