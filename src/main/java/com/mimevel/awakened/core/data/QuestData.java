package com.mimevel.awakened.core.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Per-player quest progress, keyed by quest id: how far along each quest is,
 * completion flags, and how many times it was completed.
 */
public final class QuestData {

    /**
     * One quest's progress record.
     *
     * @param progress       current condition progress
     * @param complete       whether the quest has been finished at least once
     * @param timesCompleted completion count
     */
    public record State(int progress, boolean complete, int timesCompleted) {

        /**
         * Absent fields decode to an untouched quest: progress 0, not complete, never completed.
         */
        public static final Codec<State> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("progress", 0).forGetter(State::progress),
                Codec.BOOL.optionalFieldOf("complete", false).forGetter(State::complete),
                Codec.INT.optionalFieldOf("timesCompleted", 0).forGetter(State::timesCompleted))
                .apply(i, State::new));
    }

    /**
     * Both sets are saved as list snapshots in HashSet iteration order, so the saved order is not
     * stable. On load, duplicate ids collapse back into one set entry.
     */
    public static final MapCodec<QuestData> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.unboundedMap(Codec.STRING, State.CODEC)
                    .optionalFieldOf("quests", Map.of()).forGetter(d -> d.states),
            Codec.STRING.listOf()
                    .optionalFieldOf("xpClaimed", List.of()).forGetter(d -> List.copyOf(d.xpClaimed)),
            Codec.STRING.listOf()
                    .optionalFieldOf("craftedItems", List.of()).forGetter(d -> List.copyOf(d.craftedItems)))
            .apply(i, QuestData::new));

    /** Hard cap on the tracked-craft set — bounds persisted state. */
    private static final int MAX_TRACKED_CRAFTS = 128;

    private final Map<String, State> states;
    /** Completed quests whose one-time XP was already paid — the reward guard. */
    private final Set<String> xpClaimed;
    /** Unique item ids crafted so far. */
    private final Set<String> craftedItems;

    public QuestData() {
        this.states = new HashMap<>();
        this.xpClaimed = new HashSet<>();
        this.craftedItems = new HashSet<>();
    }

    /**
     * Mutable copies; the decoded collections and their defaults may be immutable.
     */
    private QuestData(Map<String, State> states, List<String> xpClaimed, List<String> craftedItems) {
        this.states = new HashMap<>(states);
        this.xpClaimed = new HashSet<>(xpClaimed);
        this.craftedItems = new HashSet<>(craftedItems);
    }

    public int progress(String questId) {
        State s = states.get(questId);
        return s == null ? 0 : s.progress();
    }

    public boolean isComplete(String questId) {
        State s = states.get(questId);
        return s != null && s.complete();
    }

    public int timesCompleted(String questId) {
        State s = states.get(questId);
        return s == null ? 0 : s.timesCompleted();
    }

    /**
     * Writes a progress value, preserving the quest's completion flags —
     * progress updates on a completed quest must not reset it.
     */
    public void setProgress(String questId, int progress) {
        // For an unknown quest this creates a record with complete false and a count of 0.
        states.put(questId, new State(progress, isComplete(questId), timesCompleted(questId)));
    }

    /**
     * Records a completion at the given final progress value.
     * {@code timesCompleted} increments and the flag sticks.
     */
    public void recordCompletion(String questId, int progress) {
        // The first completion yields a count of 1. Each later call adds one more, and the
        // complete flag is never cleared here.
        states.put(questId, new State(progress, true, timesCompleted(questId) + 1));
    }

    /** True once this quest's one-time XP has been paid to the player. */
    public boolean hasClaimedXp(String questId) { return xpClaimed.contains(questId); }

    /** Marks the quest's XP as paid. */
    public void markXpClaimed(String questId) { xpClaimed.add(questId); }

    /** Drops the progress records of every quest id matching. */
    public void clearMatching(Predicate<String> drop) {
        // Only progress records are removed. xpClaimed and craftedItems are untouched, so a quest
        // cleared and completed again still reads as already paid.
        states.keySet().removeIf(drop);
    }

    /**
     * Tracks a crafted item id. No-op once the set is at capacity.
     * Returns whether it was new.
     */
    public boolean recordCraftedItem(String itemId) {
        // At the cap the add is skipped, so new ids are not stored and false is returned. A
        // decoded set already above 128 is kept whole but never grows.
        return craftedItems.size() < MAX_TRACKED_CRAFTS && craftedItems.add(itemId);
    }

    /** Number of unique item ids crafted so far. */
    public int uniqueCraftCount() { return craftedItems.size(); }

    /** Wipes the craft set. */
    public void clearCraftedItems() { craftedItems.clear(); }
}
