package com.mimevel.awakened.core.quest;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.progression.MasteryReason;

import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * How a quest's progress is *earned*.
 *
 * <p>Most triggers are <b>delta</b>: progress is counted when an event fires, and
 * a repeatable quest scales its <em>action goal</em> with each repeat (so
 * re-doing the same action gets harder).
 *
 * <p>Crafting and mastery-level are <b>threshold</b>: progress is read from live
 * state (the number of distinct items crafted; the mastery level) rather than
 * counted per event. They never scale their goal — the goal only caps at the
 * threshold.
 */
public enum QuestTrigger {
    /** Hits landed. */
    LAND_HITS,
    /** Enemies defeated. */
    DEFEAT_ENEMIES,
    /** Survival outcomes. */
    CLUTCH_SURVIVE,
    /** Bosses defeated. */
    DEFEAT_BOSS,
    /** Blocks broken by the player. */
    MINE_BLOCKS,
    /** Threshold: number of distinct items crafted. */
    CRAFT_ITEMS(player -> AwakenedAttachments.quests(player).uniqueCraftCount()),
    /** Horizontal distance travelled, in blocks. */
    TRAVEL_DISTANCE,
    /** In-game days passed. */
    SURVIVE_NIGHTS,
    /**
     * Delta trigger that forReason never maps to, so it only advances when reported directly.
     */
    USE_SIGNATURE,
    /** Threshold: current Mastery level. */
    REACH_MASTERY(player -> PowerService.data(player).masteryLevel());

    @Nullable
    private final ToIntFunction<ServerPlayer> liveValue;

    /**
     * A non-null function is what makes a trigger threshold; the no-arg constructor marks it
     * delta.
     */
    QuestTrigger(ToIntFunction<ServerPlayer> liveValue) {
        this.liveValue = liveValue;
    }

    /** Event-counted (delta) trigger. */
    QuestTrigger() {
        this.liveValue = null;
    }

    /** True for crafting/mastery-level (goal-capped) triggers. */
    public boolean threshold() {
        return liveValue != null;
    }

    /** Live value for a threshold trigger; 0 for delta triggers. */
    public int liveValue(ServerPlayer player) {
        // Delta triggers return 0, so callers need not check threshold() first.
        return liveValue == null ? 0 : liveValue.applyAsInt(player);
    }

    public static QuestTrigger forReason(MasteryReason reason) {
        // The switch expression has no default, so a new MasteryReason constant fails to compile
        // until it is mapped here.
        return switch (reason) {
            case HIT -> LAND_HITS;
            case KILL -> DEFEAT_ENEMIES;
            case SURVIVAL -> CLUTCH_SURVIVE;
            // An outcome with USE throws here, so it must not reach QuestSystem.onOutcome.
            case USE -> throw new IllegalArgumentException("USE mastery is not a quest trigger");
        };
    }
}
