package com.mimevel.awakened.core.quest;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * One quest. Either universal (any active Power) or scoped to a single Power.
 * Repeatable quests re-arm when they complete, and their goal and rewards ramp
 * up with each repeat cycle (up to a cap).
 *
 * Two kinds of trigger exist (see {@link QuestTrigger}):
 *  - Delta triggers count new actions and scale the *action goal* with each
 *    repeat cycle, so re-doing the same thing gets harder—not just richer.
 *  - Threshold triggers (craft breadth, mastery level) read live state; their
 *    goal and rewards never scale.
 *
 * @param prereq quest id that must be completed before this one appears, or
 *               {@code null} for no gate. Forms chains.
 * @param repeatable whether the quest re-arms after completion (false for
 *                   one-shot quests).
 */
public record Quest(
        String id,
        @Nullable String powerId,
        QuestTrigger trigger,
        int required,
        int masteryReward,
        int xpReward,
        @Nullable String prereq,
        boolean repeatable
) {
    /** Cap on the shift used for the action-goal multiplier. */
    private static final int MAX_GOAL_STEP = 6;
    /** Tighter cap on the shift used for the Mastery/skill XP reward multiplier. */
    private static final int REWARD_STEP_CAP = 2;

    /** Universal quest: usable under any Power and repeatable. */
    public static Quest universal(String id, QuestTrigger trigger, int required, int masteryReward, int xpReward) {
        // Universal quests have no powerId and no prereq, and they always re-arm.
        return new Quest(id, null, trigger, required, masteryReward, xpReward, null, true);
    }

    /** Power-specific quest. */
    public static Quest of(String id, String powerId, QuestTrigger trigger,
                           int required, int masteryReward, int xpReward) {
        // Power quests also default to repeatable; chain once() for a one-shot.
        return new Quest(id, powerId, trigger, required, masteryReward, xpReward, null, true);
    }

    /** Same quest, gated behind {@code prereqId} — forms a chain. */
    public Quest after(String prereqId) {
        // Every other field is kept, so after() and once() can be chained in either order.
        return new Quest(id, powerId, trigger, required, masteryReward, xpReward, prereqId, repeatable);
    }

    /** Same quest, but one-shot (never re-arms). */
    public Quest once() {
        return new Quest(id, powerId, trigger, required, masteryReward, xpReward, prereq, false);
    }

    /**
     * Reward/goal multiplier for the next cycle: 1 the first time, then
     * {@code 1 << min(completions+1, cap)} once a repeat of a delta quest begins.
     */
    private int rampMultiplier(int timesCompleted, int stepCap) {
        // First cycle, one-shot quests and threshold triggers always get 1, so their goal equals
        // the static required value.
        if (!repeatable || timesCompleted <= 0 || trigger.threshold()) {
            return 1;
        }
        // The shift starts at 2 after one completion: with required 10 the goal runs 10, 40, 80,
        // 160, 320, then stays at 640 once MAX_GOAL_STEP caps it at 64x.
        return 1 << Math.min(timesCompleted + 1, stepCap);
    }

    /** Total the current cycle needs. A repeatable delta quest demands more each cycle. */
    public int requiredFor(int timesCompleted) {
        // Plain int product; keep required at or below Integer.MAX_VALUE / 64 so the capped goal
        // still fits.
        return required * rampMultiplier(timesCompleted, MAX_GOAL_STEP);
    }

    /** Mastery paid out on completion #{@code timesCompleted + 1} (scaled by repeat count). */
    public int masteryRewardFor(int timesCompleted) {
        // REWARD_STEP_CAP 2 stops rewards at 4x: with masteryReward 50 the payouts are 50, then
        // 200 for every later cycle.
        return masteryReward * rampMultiplier(timesCompleted, REWARD_STEP_CAP);
    }

    /** Skill XP for completion #{@code timesCompleted + 1}. Paid only once per
     *  quest; see QuestSystem for the claim guard. */
    public int xpRewardFor(int timesCompleted) {
        // QuestSystem pays this at most once per quest, so normally only the cycle-0 value, at 1x,
        // is ever paid.
        return xpReward * rampMultiplier(timesCompleted, REWARD_STEP_CAP);
    }

    public boolean universal() {
        return powerId == null;
    }

    public Component title() {
        return Component.translatable("quest.awakened." + id + ".title");
    }

    /** Description for the player's current cycle, so the goal number scales with them. */
    public Component description(int timesCompleted) {
        // The goal is the translation argument, so the lang string shows this cycle's scaled
        // number.
        return Component.translatable("quest.awakened." + id + ".desc", requiredFor(timesCompleted));
    }
}
