// Stand-in for the game's GoalSelector, not the real one: keeps the registered goals by priority and runs them plainly.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Set<Goal> running = new HashSet<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    /**
     * One mob tick, goals in priority order: a running goal ticks while canContinueToUse and stops
     * otherwise; an idle goal starts (and ticks) when canUse. Flags are not weighed against each other.
     */
    public void tick() {
        for (Entry entry : goals) {
            Goal goal = entry.goal();
            if (running.contains(goal)) {
                if (goal.canContinueToUse()) {
                    goal.tick();
                } else {
                    running.remove(goal);
                    goal.stop();
                }
            } else if (goal.canUse()) {
                running.add(goal);
                goal.start();
                goal.tick();
            }
        }
    }

    public record Entry(int priority, Goal goal) {
    }
}
