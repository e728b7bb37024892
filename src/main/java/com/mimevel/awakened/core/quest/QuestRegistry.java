/*
 * A static lookup of quest definitions by id. Quests come back in registration order, either all
 * at once or filtered for one Power.
 */
package com.mimevel.awakened.core.quest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** Static, code-declared quest definitions. */
public final class QuestRegistry {
    /**
     * LinkedHashMap keeps registration order. Registering a duplicate id replaces the earlier
     * quest but keeps its original slot.
     */
    private static final Map<String, Quest> BY_ID = new LinkedHashMap<>();

    private QuestRegistry() {
    }

    public static void register(Quest quest) {
        BY_ID.put(quest.id(), quest);
    }

    @Nullable
    public static Quest byId(String id) {
        return BY_ID.get(id);
    }

    public static List<Quest> all() {
        return List.copyOf(BY_ID.values());
    }

    /** Universal quests plus the ones scoped to {@code powerId} (may be null). */
    public static List<Quest> forPower(@Nullable String powerId) {
        List<Quest> out = new ArrayList<>();
        for (Quest q : BY_ID.values()) {
            // The universal check runs first, so equals is only reached on a non-null powerId. A
            // null argument yields only universal quests.
            if (q.universal() || q.powerId().equals(powerId)) {
                out.add(q);
            }
        }
        return out;
    }
}
