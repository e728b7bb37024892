// Stand-in for Minecraft's GoalSelector: runs goals by priority, each flag held by one running goal at a time.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    /**
     * Nothing here fills this set, so it stays empty, unlike Minecraft's GoalSelector, which can
     * disable flags on request.
     */
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() {}

    public void addGoal(int priority, Goal goal) {
        this.availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        List<WrappedGoal> doomed = new ArrayList<>();
        for (WrappedGoal w : availableGoals) if (filter.test(w.getGoal())) doomed.add(w);
        for (WrappedGoal w : doomed) {
            if (w.isRunning()) w.stop();
            lockedFlags.values().removeIf(locker -> locker == w);
            availableGoals.remove(w);
        }
    }

    public Set<WrappedGoal> getAvailableGoals() { return this.availableGoals; }

    private boolean blockedByDisabled(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) if (disabledFlags.contains(f)) return true;
        return false;
    }

    private boolean flagsFreeFor(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) {
            WrappedGoal locker = lockedFlags.get(f);
            if (locker != null && locker != w && !locker.canBeReplacedBy(w)) return false;
        }
        return true;
    }

    /** One selection pass: stop goals that may not go on, start the best usable ones, then tick the running ones. */
    public void tick() {
        List<WrappedGoal> snapshot = new ArrayList<>(availableGoals);
        for (WrappedGoal w : snapshot) {
            if (w.isRunning() && (blockedByDisabled(w) || !w.canContinueToUse())) {
                w.stop();
            }
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().isRunning());

        snapshot.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : snapshot) {
            if (w.isRunning() || !availableGoals.contains(w)) continue;
            if (blockedByDisabled(w) || !flagsFreeFor(w) || !w.canUse()) continue;
            for (Goal.Flag f : w.getFlags()) {
                WrappedGoal previous = lockedFlags.get(f);
                if (previous != null && previous != w) {
                    previous.stop();
                    lockedFlags.values().removeIf(locker -> locker == previous);
                }
                lockedFlags.put(f, w);
            }
            w.start();
        }

        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (w.isRunning()) w.tick();
        }
    }
}
